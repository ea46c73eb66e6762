/*
 * Rx callback that takes a referrer string and hands it to AttributionInfo tagged with the
 * broadcast source. A null string or a null AttributionInfo instance leaves it unhandled.
 */
package app.referrer;

import android.content.Context;

import app.channel.AttributionInfo;

import rx.functions.Action1;

public final class ReferrerBroadcaster<T> implements Action1 {
    public final Context context;

    public ReferrerBroadcaster(Context context) {
        this.context = context;
    }

    public void call(Object obj) {
        String str = (String) obj;
        if (str != null) {
            AttributionInfo instance = AttributionInfo.factory.getInstance(this.context);
            if (instance != null) {
                instance.handleReferrer(str, AttributionInfo.ReferrerSource.GP_BROADCAST);
            }
        }
    }
}
