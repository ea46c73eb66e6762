/*
 * Stand-in for the partner app's shared-UDID provider library (not public, so it can't be had here): only the
 * authority helper that ProviderUdidStore calls. The authority follows the partner's provider naming seen in
 * ReferrerFetcher (<package>.provider.<Provider class>); no such provider is installed here, so the query finds
 * nothing and UdidManager goes on to the next store.
 */
package com.dywx.premium.core.udid.impl;

public final class UDIDProvider {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        public String getAuthority(String packageName) {
            return packageName + ".provider.UDIDProvider";
        }
    }
}
