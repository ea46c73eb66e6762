package app.ads.interstitial;

import g.h.b.c.a.j_2;

public final class InterstitialAdHolder {
    public static final InterstitialAdHolder INSTANCE = new InterstitialAdHolder();
    /**
     * Shared mutable slot that stays null until something assigns it.
     */
    public static j_2 interstitialAd;
}
