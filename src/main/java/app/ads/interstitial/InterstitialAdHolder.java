/*
 * Holds one interstitial ad in a static field shared across the process; it stays null until
 * assigned.
 */
package app.ads.interstitial;

import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialAdHolder {
    public static final InterstitialAdHolder INSTANCE = new InterstitialAdHolder();
    public static InterstitialAd interstitialAd;
}
