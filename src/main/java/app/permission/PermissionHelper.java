/*
 * Runs runtime permission requests for an activity, choosing by requestType between asking the
 * system at once, showing an explanatory dialog first, or opening the app's system settings page.
 * Before each system prompt, requestPermission records whether a rationale was due for that
 * permission. onRequestPermissionsResult reads that record to spot a denial the system will no
 * longer ask about, and opens settings instead. The storage dialog's positive button re-enters
 * requestPermission with type 0. A granted storage permission under request code 255 is posted on
 * RxBus.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.channel.AppContext;
import app.channel.RxBus;
import app.channel.StatsStateKt;
import app.ui.dialog.ActionDialog;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.stats.EventTracker;

import java.util.HashMap;
import java.util.Map;

public class PermissionHelper {
    public static PermissionHelper INSTANCE = new PermissionHelper();

    /**
     * Holds at most one entry, because requestPermission clears it before each system prompt; the
     * value is the shouldShowRequestPermissionRationale answer taken just before that prompt.
     */
    public Map<String, Boolean> rationaleShown = new HashMap<>();
    /**
     * Tag of the latest request, read by the dialog's positive button at click time so the
     * follow-up request keeps the same source.
     */
    public String requestSource;

    /**
     * 无需存储权限时也视为已授权
     */
    public static boolean isStoragePermissionGranted() {
        // Example: on API 22 isStoragePermissionRequired is false, so this returns true without
        // any check.
        return !isStoragePermissionRequired() || ContextCompat.checkSelfPermission(AppContext.appContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Storage is a runtime permission from Android 6.0 (API 23); before that the install grants it.
     */
    public static boolean isStoragePermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void onRequestPermissionsResult(Activity activity,
                                           int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only a single-permission denial is checked here; grants and multi-permission results go
        // straight to the request-code check.
        if (permissions != null && permissions.length == 1 &&
                grantResults != null && grantResults.length == 1 &&
                grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // A null entry means no prompt was recorded for this permission, and then no redirect
            // to settings happens.
            Boolean isShown = rationaleShown.get(permissions[0]);
            boolean isShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);
            if (isShown != null && !isShown && !isShow) { // 标志位为false，但是不显示解释，那么就是已经不会再询问了
                openAppSettings(activity, permissions[0]); // 提示去系统设置权限页面
                return;
            }
        }
      // Also reached after a denial that did not redirect; only a granted WRITE_EXTERNAL_STORAGE
      // under code 255 posts 1113.
      if (requestCode == 255) {
        if (isStoragePermissionRequired()
            && permissions != null
            && grantResults != null
            && permissions.length == grantResults.length) {
          for (int i = 0; i < permissions.length; i++) {
            if (TextUtils.equals(permissions[i], Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
              RxBus.INSTANCE.post(1113);
            }
          }
        }
      }
    }

    public void requestPermission(Activity activity, PermissionRequest request) {
        // Only AppCompatActivity callers are served; any other activity or a null request is
        // ignored silently.
        if (!(activity instanceof AppCompatActivity) || request == null) {
            return;
        }
        requestSource = request.tag;
        String permission = request.permission;
        int requestLevel = request.requestType;
        boolean canceledOnTouchOutside = request.cancelable;

        // Type 1 shows the dialog when one exists for this permission (storage only), and
        // otherwise falls through to the rationale check below.
        if (requestLevel == 1
                && showPermissionDialog(activity, permission, canceledOnTouchOutside)) {
            return;
        }

        // Trace: type 2 with a rationale due prompts at once; type 2 with none due tries the
        // dialog, then settings; type 3 with none due goes straight to settings.
        boolean isShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        if (requestLevel == 0
                || isShow) {
            // Clearing first means only the permission of the latest prompt can trigger the
            // settings redirect in onRequestPermissionsResult.
            rationaleShown.clear();
            String[] permissions = new String[]{permission};
            try {
                // 255 must match the request code checked in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, permissions, 255);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recorded even when the prompt call threw; the result arrives later through the
            // activity callback, so the entry is in place by then.
            rationaleShown.put(permission, isShow);
        } else if (requestLevel == 2) {
            if (showPermissionDialog(activity, permission, canceledOnTouchOutside)) {
                return;
            }
            openAppSettings(activity, permission);
        } else {
            openAppSettings(activity, permission);
        }
    }


    /**
     * Returns true for storage even when the activity is finishing and no dialog is shown, so
     * callers skip their own fallback in that case too.
     */
    public final boolean showPermissionDialog(Activity activity, String permission, boolean canceledOnTouchOutside) {
        boolean showPermissionDialog = false;
        // 只有存储权限提供统一的弹框说明
        if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDialog = true;
            if (!activity.isFinishing()) {
                EventTracker.track("show",
                        StatsStateKt.getClickSource(),
                        "storage_auth_popup",
                        null
                );

                ActionDialog dialog = new ActionDialog(activity);
                dialog.clickListener = (dialog1, which) -> {
                    dialog1.dismiss();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        String source = requestSource;
                        if (TextUtils.isEmpty(permission)) {
                            throw new IllegalArgumentException("permission is null");
                        }
                        PermissionRequest request = new PermissionRequest();
                        request.permission = permission;
                        request.tag = source;
                        // Type 0 goes straight to the system prompt, so the dialog is not shown
                        // again.
                        request.requestType = 0;
                        request.cancelable = false;

                        EventTracker.track("click",
                                StatsStateKt.clickSource,
                                "storage_auth_popup",
                                null
                        );
                        requestPermission(activity, request);
                    }
                    // Tracked for every button, after dismissal and after any follow-up request.
                    SensorsDataAutoTrackHelper.trackDialog(dialog1, which);
                };
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
                dialog.show();
            }
        }
        return showPermissionDialog;
    }

    /**
     * Opens this app's details screen in system settings; any failure to start it is caught and
     * only printed.
     */
    public final void openAppSettings(Activity activity, String permission) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + AppContext.appContext.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if ( ! (activity instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 2 prompts at once when a rationale is due; otherwise the storage dialog is shown, since
     * showPermissionDialog returns true for storage, and its positive button asks again with type
     * 0.
     */
    public void requestStoragePermission(Activity activity) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException("permission is null");
        }
        final PermissionRequest request = new PermissionRequest();
        request.permission = permission;
        request.tag = null;
        request.requestType = 2;
        request.cancelable = true;
        INSTANCE.requestPermission(activity, request);
    }
}
