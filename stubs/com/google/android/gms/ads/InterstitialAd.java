/*
 * Stand-in for Google Mobile Ads' InterstitialAd (an ad service is not rebuilt here): only the members the app
 * calls. No ad ever fills: a load request leaves it not loaded, so the app's no-ad paths run.
 */
package com.google.android.gms.ads;

public class InterstitialAd {

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        // Nothing to load from: the ad stays not loaded.
    }

    public void show() {
        // Only reached when loaded, which never happens.
    }
}
