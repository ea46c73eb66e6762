/*
 * Decides when to post the app-manager notification, and posts it; tapping it sends an in-package
 * broadcast. canRun reads preference state, isReady spaces shows two hours apart, start stamps
 * lastShowTime and finish logs, counts and posts. The counter and timestamps sit in shared
 * preferences, so the cap of three shows holds across process restarts.
 */
package app.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat
import app.channel.AppContext
import app.channel.SharedPrefs
import app.prefs.PrefDelegate
import app.stats.EventTracker
import java.util.concurrent.TimeUnit
import snap.clean.boost.fast.security.master.R
import snap.clean.boost.fast.security.master.util.AppUtil

object AppManagerNotifier : NotificationTask() {

    private const val NOTIFICATION_ID = 10218

    /**
     * Kept through PrefDelegate with 0 as default, so before any show isReady sees a huge gap and
     * passes.
     */
    private var lastShowTime by PrefDelegate("key.last_show_app_manager_notification", 0L)

    override fun canRun(): Boolean {

        // Once this flag is true, the notifier stays off for good, whatever the count or time.
        val hasEnterAppManagerPage = SharedPrefs.prefs.getBoolean("key.has_enter_app_manager", false)
        if (hasEnterAppManagerPage) {
            return false
        }
        val appManagerNotificationCount = SharedPrefs.prefs.getInt("key.app_manager_notification_count", 0)
        // A missing page time reads as 0 and passes the 24-hour test. With a stored count of 2 a
        // show is still allowed; finish makes it 3, and from then on this returns false.
        val canRun = System.currentTimeMillis() - SharedPrefs.prefs.getLong("enter_app_manager_page_time", 0L) >= TimeUnit.HOURS.toMillis(24L) && appManagerNotificationCount < 3

        return canRun
    }

    override fun isReady(): Boolean {

        val canShow = System.currentTimeMillis() - lastShowTime > TimeUnit.HOURS.toMillis(2)

        return canShow
    }

    override fun start() {


        lastShowTime = System.currentTimeMillis()
    }

    override fun finish() {

        EventTracker.logEvent("show", "manger_app_occupy_plenty_storage", null)

        // Raised by one and written to the key that canRun checks against 3.
        val count: Int =  SharedPrefs.getAppManagerNotificationCount() + 1
        SharedPrefs.prefs.edit().putInt("key.app_manager_notification_count",count).apply()

        val intent = Intent("phoenix.intent.action.APP_MANAGER_NOTIFICATION")

        val context = AppContext.appContext
        intent.setPackage(context.packageName)
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is
        // updated rather than duplicated.
        val pendingIntent = PendingIntent.getBroadcast(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val largeIcon = AppUtil.toLargeIcon(context, AppCompatResources.getDrawable(context, R.drawable.systemapps_notification))
        val notification = NotificationCompat.Builder(context, "Channel_Id_Cleaner").apply {

            setContentTitle(AppUtil.getString(R.string.notification_apps_title))
            setContentText(AppUtil.getString(R.string.notification_apps_desc))
            setSmallIcon(R.drawable.ic_notification)
            setLargeIcon(largeIcon)
            setAutoCancel(true)
            setWhen(System.currentTimeMillis())
            setContentIntent(pendingIntent)
        }.build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

}
