package app.ads.interstitial;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * Logs each ad lifecycle callback under one tag. Only onAdClicked() also runs the superclass handler; the
 * other overrides replace theirs and only log.
 */
public final class InterstitialAdLogger extends AdListener {

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        Log.d("InterstitialAd", "onAdClicked");
    }

    @Override
    public void onAdClosed() {
        Log.d("InterstitialAd", "onAdClosed");
    }

    @Override
    public void onAdImpression() {
        Log.d("InterstitialAd", "onAdImpression");
    }

    @Override
    public void onAdLoaded() {
        Log.d("InterstitialAd", "onAdLoaded");
    }

    @Override
    public void onAdOpened() {
        Log.d("InterstitialAd", "onAdOpened");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        Log.d("InterstitialAd", "LoadAdError" + error);
    }
}
