/*
 * Posts a reminder once at least two whole days have passed since the stored last junk-clean time,
 * no more than once per 24 hours. canRun computes daysNotCleaned and finish puts that number in
 * the title, so the title reflects the latest canRun; before any canRun it stays 2. start records
 * lastShowTime, which isReady compares against.
 */
package app.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.channel.AppContext
import app.channel.SharedPrefs
import app.prefs.PrefDelegate
import app.stats.EventTracker
import java.util.concurrent.TimeUnit
import snap.clean.boost.fast.security.master.R
import snap.clean.boost.fast.security.master.util.AppUtil

object LongTimeNoCleanNotifier : NotificationTask() {

    private var lastShowTime by PrefDelegate("key.last_show_long_time_no_clean_notification", 0L)

    /**
     * Starts at 2 and is overwritten by each canRun that gets past the missing-time check.
     */
    private var daysNotCleaned = 2L

    override fun canRun(): Boolean {
        var lastCleanJunkTime = SharedPrefs.prefs.getLong("key.last_clean_junk_time", 0L)
        // With no stored clean time, the helper is called and nothing is shown this round, so a
        // first run never notifies.
        if (lastCleanJunkTime == 0L) {
            SharedPrefs.setLastCleanJunkTime()
            return false
        }
        // Integer division keeps whole days: 60 hours gives 2 and passes, while 47 hours gives 1
        // and does not.
        daysNotCleaned = (System.currentTimeMillis() - SharedPrefs.prefs.getLong("key.last_clean_junk_time", 0L)) / TimeUnit.DAYS.toMillis(1)

        val canRun = daysNotCleaned >= 2



        return canRun
    }

    override fun isReady(): Boolean {
        // A 24-hour gap, compared to two hours in the other notifiers.
        val canShow = System.currentTimeMillis() - lastShowTime > TimeUnit.HOURS.toMillis(24)
        return canShow
    }

    override fun start() {

        lastShowTime = System.currentTimeMillis()
    }

    override fun finish() {

        EventTracker.logEvent("show", "clean_long_time_not_cleaned_up", null)

        val intent = Intent("phoenix.intent.action.LONG_TIME_NO_CLEAN")

        val context = AppContext.appContext
        intent.setPackage(context.packageName)
        val pendingIntent = PendingIntent.getBroadcast(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // The format string receives daysNotCleaned as a Long.
        val title = String.format(AppUtil.getString(R.string.notification_days_not_cleaned_desc), daysNotCleaned)

        val largeIcon = AppUtil.toLargeIcon(context, ContextCompat.getDrawable(context, R.drawable.clean_notification))
        val notification = NotificationCompat.Builder(context, "Channel_Id_Cleaner").apply {

            setContentTitle(title)
            setContentText(AppUtil.getString(R.string.notification_days_not_cleaned_title))
            setSmallIcon(R.drawable.ic_notification)
            setLargeIcon(largeIcon)
            setAutoCancel(true)
            setWhen(System.currentTimeMillis())
            setContentIntent(pendingIntent)
        }.build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(10211, notification)
    }



}
