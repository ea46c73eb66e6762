/*
 * Stand-in for Google Mobile Ads' AdRequest and its Builder (an ad service is not rebuilt here): only the members
 * the app calls. The request carries nothing, since no ad is ever served.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * Ignores the id, unlike the real Builder, which records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
