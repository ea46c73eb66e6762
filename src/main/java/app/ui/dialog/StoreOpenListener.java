package app.ui.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.channel.AppContext;
import app.channel.AppVersionUtils;
import app.channel.RandomIdProvider;
import app.clean.context.DeviceIdProvider;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import snap.clean.boost.fast.security.master.util.AppUtil;

public final class StoreOpenListener implements View.OnClickListener {
    public final GuideDialog dialog;

    public StoreOpenListener(GuideDialog guideDialog) {
        this.dialog = guideDialog;
    }

    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        Context context = this.dialog.activity;
        // Read on each click rather than cached in this listener.
        String packageName = AppContext.remoteConfig.getString("guide_package_name");
        Intrinsics.checkExpressionValueIsNotNull(packageName, "GlobalConfig.getGuidePackageName()");
        String encodedReferrer = AppContext.remoteConfig.getString("guide_gp_refer");
        Intent intent = null;
        if (context != null) {
            // The parts are joined with no separators. For random id r1, device id d1 and version
            // code 42, term becomes cleaner_random_id_r1st_uuid_d1cleaner_install_vc_42.
            String ids = "cleaner_random_id_" + RandomIdProvider.INSTANCE.getRandomId() + "st_uuid_" + DeviceIdProvider.INSTANCE.getDeviceId(context);
            StringBuilder termBuilder = new StringBuilder();
            termBuilder.append(ids);
            termBuilder.append("cleaner_install_vc_");
            String term = termBuilder.append(AppVersionUtils.getVersionCode(context)).toString();
            // Decoding once turns a placeholder stored in config as %257Bversion%257D into
            // %7Bversion%7D. That is the form Uri.encode produces and the replace calls below look
            // for.
            String decode = Uri.decode(encodedReferrer);
            Intrinsics.checkExpressionValueIsNotNull(decode, "Uri.decode(encodedReferrer)");
            String encode = Uri.encode("{version}");
            Intrinsics.checkExpressionValueIsNotNull(encode, "Uri.encode(PLACEHOLDER_VERSION)");
            String encode2 = Uri.encode(String.valueOf(AppVersionUtils.getVersionCode(context)));
            Intrinsics.checkExpressionValueIsNotNull(encode2, "Uri.encode(\n            …  )\n                    )");
            // For version code 42, each %7Bversion%7D becomes 42; a template without the
            // placeholder passes through unchanged.
            String withVersion = decode.replace(encode, encode2);
            String encode3 = Uri.encode("{random_id}");
            Intrinsics.checkExpressionValueIsNotNull(encode3, "Uri.encode(PLACEHOLDER_RANDOM_ID)");
            String encode4 = Uri.encode(term);
            Intrinsics.checkExpressionValueIsNotNull(encode4, "Uri.encode(term)");
            // The whole referrer is percent-encoded once more, so its = and & characters stay
            // inside the referrer query parameter.
            String encode5 = Uri.encode(withVersion.replace(encode3, encode4));
            Intrinsics.checkExpressionValueIsNotNull(encode5, "Uri.encode(\n            …              )\n        )");
            String url = "https://play.google.com/store/apps/details?id=" + packageName + "&referrer=" + encode5;
            if (AppUtil.isPackageInstalled(context, "com.android.vending")) {
                int playServicesStatus;
                try {
                    // Any throwable from the Play services check is logged and turned into -1,
                    // which leads to the web-URL path below.
                    playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContext.appContext);
                } catch (Throwable e) {
                    e.printStackTrace();
                    playServicesStatus = -1;
                }
                boolean playServicesAvailable = false;
                if (playServicesStatus == 0) {
                    playServicesAvailable = true;
                }
                if (playServicesAvailable) {
                    String marketUrl = "market://details?id=" + packageName;
                    // The referrer is appended to the market URL only when the encoded value is
                    // non-empty.
                    if (!TextUtils.isEmpty(encode5)) {
                        marketUrl = marketUrl + "&referrer=" + encode5;
                    }
                    url = marketUrl;
                    Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent2, 0);
                    Intrinsics.checkExpressionValueIsNotNull(queryIntentActivities, "context.packageManager.q…tentActivities(intent, 0)");
                    Iterator<ResolveInfo> it = queryIntentActivities.iterator();
                    ActivityInfo activityInfo = null;
                    // The intent is pinned to the first resolving activity whose package is
                    // com.android.vending; without one, any handler of the market URL opens it.
                    while (true) {
                        if (it.hasNext()) {
                            ResolveInfo next = it.next();
                            ActivityInfo activityInfo2 = next.activityInfo;
                            if (TextUtils.equals(activityInfo2.applicationInfo.packageName, "com.android.vending")) {
                                activityInfo = next.activityInfo;
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (activityInfo != null) {
                        intent2.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
                        // setFlags replaces any earlier flags on this intent with the fixed value;
                        // only the pinned intent gets them.
                        intent2.setFlags(270532608);
                    }
                    intent = intent2;
                    this.dialog.activity.startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
            }
            // Fallback for a missing Play Store, a non-zero services status or a thrown check. The
            // https URL goes to whichever activity handles ACTION_VIEW for it, with no pinning.
            intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            this.dialog.activity.startActivity(intent);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        } else {
            // A null activity fails here through the Kotlin null check, before any intent is
            // built.
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }
}
