package app.ads.interstitial;

import android.util.Log;

import g.h.b.c.a.c;
import g.h.b.c.a.k_2;

/**
 * Logs each ad lifecycle callback under one tag. Only G() also runs the superclass handler; the
 * other overrides replace theirs and only log.
 */
public final class InterstitialAdLogger extends c {

    @Override
    public void G() {
        super.G();
        Log.d("InterstitialAd", "onAdClicked");
    }

    @Override
    public void H() {
        Log.d("InterstitialAd", "onAdClosed");
    }

    @Override
    public void I() {
        Log.d("InterstitialAd", "onAdImpression");
    }

    @Override
    public void K() {
        Log.d("InterstitialAd", "onAdLoaded");
    }

    @Override
    public void L() {
        Log.d("InterstitialAd", "onAdOpened");
    }

    @Override
    public void a(k_2 error) {
        Log.d("InterstitialAd", "LoadAdError" + error);
    }
}
