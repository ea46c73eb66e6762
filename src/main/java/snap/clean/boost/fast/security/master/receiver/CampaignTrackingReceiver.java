/*
 * Logs every broadcast it receives. For the Play Store install-referrer action, it then passes the
 * "referrer" extra to AttributionInfo as a GP_BROADCAST source and prints any failure. Unlike the
 * custom-action receiver, it tolerates null arguments instead of throwing on them.
 */
package snap.clean.boost.fast.security.master.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;


import app.channel.AttributionInfo;

public final class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String tag = "CampaignTrackingRcvr";
        // Every received intent is logged before its action is checked, including a null one.
        // URI_INTENT_SCHEME renders it in intent: scheme form.
        StringBuilder message = new StringBuilder().append("onReceive() intent = ");
        message.append(intent != null ? intent.toUri(Intent.URI_INTENT_SCHEME) : "null");
        Log.d(tag, message.toString());
        // The referrer is processed only when the action matches exactly and a context is
        // available. A null intent yields a null action, so the block is skipped.
        if (TextUtils.equals("com.android.vending.INSTALL_REFERRER", intent != null ? intent.getAction() : null) && context != null) {
            try {
                String stringExtra = intent != null ? intent.getStringExtra("referrer") : null;
                AttributionInfo info;
                if (stringExtra != null && (info = AttributionInfo.factory.getInstance(context)) != null) {
                    info.handleReferrer(stringExtra, AttributionInfo.ReferrerSource.GP_BROADCAST);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }
}
