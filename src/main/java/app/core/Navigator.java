package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.stats.EventTracker;

import snap.clean.boost.fast.security.master.ui.AppManagerActivity;
import snap.clean.boost.fast.security.master.ui.OuterCleanActivity;
import snap.clean.boost.fast.security.master.ui.boost.PhoneBoostActivity;

/**
 * Navigates to different screens
 */

public final class  Navigator{


    public static final Navigator INSTANCE =  new Navigator();


    /**
     * The caller's name and fragment name travel as extras for the target screen to read.
     */
    public final void openAppManager( Context context, String from, String fromFragment) {
        Intent intent =  new Intent(context, AppManagerActivity.class);
        intent.putExtra("clean_from", from);

        intent.putExtra("fragment_name", fromFragment);

        startActivityWithFlags(context, intent);
    }

    public final void openOuterClean(Context context, String from) {
        Intent intent =  new Intent(context, OuterCleanActivity.class);
        intent.putExtra("clean_from", from);

        startActivityWithFlags(context, intent);
    }

    public final void openPhoneBoost(Context context, String from) {
        Intent intent =  new Intent(context, PhoneBoostActivity.class);
        intent.putExtra("clean_from", from);

        startActivityWithFlags(context, intent);
    }
    /**
     * Open outer clean with a notification type
     *
     * @param context          context used to start the activity
     * @param fromActivityName value passed as clean_from
     * @param type             Notification type
     */
    public final void openOuterCleanWithType( Context context, String fromActivityName, String type) {
        // Starts the outer clean screen carrying both the caller name and a notification type.
        Intent intent =  new Intent(context, OuterCleanActivity.class);
        intent.putExtra("clean_from", fromActivityName);

        intent.putExtra("notification_type", type);

        this.startActivityWithFlags(context, intent);
    }


    /**
     * Open privacy policy website
     * @param context of component
     */
    public final void openPrivacyPolicy(Context context) {
        // Logged before launching, so the event is recorded even if no app handles the link.
        EventTracker.logEvent("privacy_policy", "home_menu");
        Intent intent = new Intent();
        // The data URI is set before the VIEW action so the system can resolve a browser for it.
        intent.setData(Uri.parse("https://vendor.example/policy/clientPolicy.html"));
        intent.setAction(Intent.ACTION_VIEW);
        startActivityWithFlags(context, intent);
    }

    public final void startActivityWithFlags(Context context, Intent intent) {
        // Activity contexts get no extra flag, so the new screen joins the caller's task.
        if (!(context instanceof  Activity)) {
            // A non-Activity context has no task to
            // start into, so startActivity would throw without it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }
}
