/*
 * Handles taps on the app's own notifications. Each recognised intent action sends a click event
 * and, only while the app is in the background, a notification action; it then opens the screen
 * that matches that notification. Dispatch switches on the action's hash and then checks for an
 * exact equals match, so an unknown action does nothing. Most cases pass navigation to Navigator
 * with "notification" as the source, but the boost case builds its own intent to
 * PhoneBoostActivity. A null intent or a null action is ignored.
 */
package snap.clean.boost.fast.security.master.notify;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.stats.EventTracker;

import app.channel.ForegroundTracker;
import app.core.Navigator;

import snap.clean.boost.fast.security.master.ui.base.CleanBaseActivity;
import snap.clean.boost.fast.security.master.ui.boost.PhoneBoostActivity;

public final class NotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing intent and an intent without an action both end the method before any tracking
        // happens.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        // Each case label is the hash of the one action string compared inside it. The equals
        // check is still needed because different strings can share a hash; a colliding action
        // falls through and is ignored.
        switch (action.hashCode()) {
            case -1672715719:
                if (action.equals("phoenix.intent.action.SELDOM_APP_NOTIFY")) {
                    // The click event is sent unconditionally, and trackNotification adds a second
                    // record only in the background. Only navigation needs a non-null context;
                    // tracking happens even when the context is null.
                    EventTracker.trackEvent("click", "manger_app_seldom_used", null);
                    trackNotification("manger_app_seldom_used");
                    if (context != null) {
                        // Unlike the other app-manager case, this one passes
                        // "clean_seldom_from_notify" as the source instead of "notification". The
                        // target comes from CleanBaseActivity.
                        Navigator.INSTANCE.openAppManager(context, "clean_seldom_from_notify", CleanBaseActivity.Companion.getTargetAppManager());
                        return;
                    }
                    return;
                }
                return;
            case -1518285184:
                if (action.equals("phoenix.intent.action.APP_MANAGER_NOTIFICATION")) {
                    EventTracker.trackEvent("click", "manger_app_occupy_plenty_storage", null);
                    trackNotification("manger_app_occupy_plenty_storage");
                    if (context != null) {
                        Navigator.INSTANCE.openAppManager(context, "notification", CleanBaseActivity.Companion.getTargetAppManager());
                        return;
                    }
                    return;
                }
                return;
            case -308725406:
                // This action is recognised but triggers neither tracking nor navigation.
                if (action.equals("phoenix.intent.action.TOOL_BAR_SETTING")) {
                    return;
                }
                return;
            case 330138943:
                if (action.equals("phoenix.intent.action.LONG_TIME_NO_CLEAN")) {
                    EventTracker.trackEvent("click", "clean_long_time_not_cleaned_up", null);
                    trackNotification("clean_long_time_not_cleaned_up");
                    if (context != null) {
                        Navigator.INSTANCE.openOuterCleanWithType(context, "notification", "clean_long_time_not_cleaned_up");
                        return;
                    }
                    return;
                }
                return;
            case 350661550:
                if (action.equals("phoenix.intent.action.UNINSTALL_APK_NOTIFY")) {
                    // The uninstall-related cases attach the intent's "package_name" extra to the
                    // click event; it is null when the extra is absent.
                    EventTracker.trackEvent("click", "clean_residual_install_pakage_files", intent.getStringExtra("package_name"));
                    trackNotification("clean_residual_install_pakage_files");
                    if (context != null) {
                        Navigator.INSTANCE.openOuterCleanWithType(context, "notification", "clean_residual_install_pakage_files");
                        return;
                    }
                    return;
                }
                return;
            case 702245440:
                if (action.equals("phoenix.intent.action.CLEAN_HAS_JUNK_NOTIFY")) {
                    EventTracker.trackEvent("click", "clean_junk", null);
                    trackNotification("clean_junk");
                    if (context != null) {
                        Navigator.INSTANCE.openOuterCleanWithType(context, "notification", "clean_junk");
                        return;
                    }
                    return;
                }
                return;
            case 1119620522:
                if (action.equals("phoenix.intent.action.BOOST_NOTIFY")) {
                    EventTracker.trackEvent("click", "boost_storage_used_rate_high", null);
                    trackNotification("boost_storage_used_rate_high");
                    if (context != null) {
                        // The boost screen is opened directly, with the source and notification
                        // type passed as extras, instead of going through Navigator.
                        Intent intent2 = new Intent(context, PhoneBoostActivity.class);
                        intent2.putExtra("clean_from", "notification");
                        intent2.putExtra("notification_type", "boost_storage_used_rate_high");
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an
                        // activity from a non-Activity context such as a receiver's.
                        if (!(context instanceof Activity)) {
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent2);
                        return;
                    }
                    return;
                }
                return;
            case 2104676619:
                if (action.equals("phoenix.intent.action.UNINSTALL_NOTIFY")) {
                    EventTracker.trackEvent("click", "clean_residual_files", intent.getStringExtra("package_name"));
                    trackNotification("clean_residual_files");
                    if (context != null) {
                        Navigator.INSTANCE.openOuterCleanWithType(context, "notification", "clean_residual_files");
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Records the notification action only when ForegroundTracker reports the app as backgrounded.
     * For example, a tap while the app is in the foreground produces the click event from
     * onReceive but no notification action.
     */
    public final void trackNotification(String action) {
        if (ForegroundTracker.INSTANCE.isAppInBackground()) {
            EventTracker.trackAction("notification", action);
        }
    }
}
