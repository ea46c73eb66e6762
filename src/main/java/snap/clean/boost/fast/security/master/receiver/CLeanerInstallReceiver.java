/*
 * Reads the "referrer" extra from a broadcast with a custom install-referrer action and passes it
 * to AttributionInfo, tagged as a GP_BROADCAST source. Any failure is printed instead of being
 * propagated.
 */
package snap.clean.boost.fast.security.master.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

import app.channel.AttributionInfo;

public final class CLeanerInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or a null intent makes the Kotlin null check throw before the action is
        // examined.
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        } else if (intent == null) {
            Intrinsics.checkNotNullParameter(intent, "intent");
            throw null;
        } else if (TextUtils.equals(intent.getAction(), "com.snaptube.premium.INSTALL_REFERRER")) {
            try {
                String stringExtra = intent.getStringExtra("referrer");
                AttributionInfo info;
                // Nothing is handled when the extra is missing or no AttributionInfo instance is
                // returned.
                if (stringExtra != null && (info = AttributionInfo.factory.getInstance(context)) != null) {
                    info.handleReferrer(stringExtra, AttributionInfo.ReferrerSource.GP_BROADCAST);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }
}
