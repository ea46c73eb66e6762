/*
 * Returns a device id. It fetches the id from UdidManager once and caches it in a static field
 * that later calls return directly.
 */
package app.clean.context;

import android.content.Context;
import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

import udid.store.UdidManager;

public final class DeviceIdProvider {
    public static final DeviceIdProvider INSTANCE = new DeviceIdProvider();
    public static String deviceId;

    public final String getDeviceId(Context context) {
        // A null context always ends in a throw, never in a fetch.
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        // A null or empty cached id counts as absent, so an empty fetch result is fetched again on
        // the next call.
        if (!TextUtils.isEmpty(DeviceIdProvider.deviceId)) {
            return DeviceIdProvider.deviceId;
        }
        // The fetch and the cache write run under the class lock, and the fresh id is returned
        // from inside it.
        synchronized (DeviceIdProvider.class) {
            DeviceIdProvider.deviceId = UdidManager.INSTANCE.fetchUdid(context,
                    new ExceptionLogger(), true);
            return DeviceIdProvider.deviceId;
        }
    }
}
