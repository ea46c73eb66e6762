/*
 * Compares memory use against remote-config thresholds and posts a boost notification whose tap
 * sends the boost broadcast, at most twice per calendar day. canRun needs the remote switch on,
 * usage above a percentage limit, a usage gap above a second limit, fewer than two shows today and
 * five minutes since the last boost. When all of these pass, it saves the current usage on
 * ProcessCleaner. isReady keeps two hours between shows, start stamps lastShowTime, and finish
 * counts the show and posts.
 */
package app.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.channel.AppContext
import app.clean.ProcessCleaner
import app.prefs.PrefDelegate
import app.stats.EventTracker
import app.channel.FormatUtil
import java.util.concurrent.TimeUnit
import snap.clean.boost.fast.security.master.R
import snap.clean.boost.fast.security.master.util.AppUtil

object BoostNotifier : NotificationTask() {

    private var lastShowTime by PrefDelegate("key.last_show_boost_notification", 0L)
    /**
     * Counts shows on the day of lastShowTime; it is reset in canRun and raised by one in finish.
     */
    private var curShowCount by PrefDelegate("key.boost_notification_cur_counts", 0L)

    override fun canRun(): Boolean {

        val processCleaner = ProcessCleaner.getInstance()
        val curUsage = processCleaner.usedRatio

        // Config values are scaled: a limit of 80 becomes 0.8 against usedRatio, and a diff
        // setting of 5 becomes 0.5 against curUsage minus memoryUsage.
        val canRun = AppContext.remoteConfig.getBoolean("boost_notify_enable").let { isEnable ->
            isEnable && processCleaner.usedRatio > AppContext.remoteConfig.getLong("notify_boost_up_show_limt") * 1.0f / 100 && (curUsage - processCleaner.memoryUsage) > AppContext.remoteConfig.getLong("boost_up_memory_diff") * 1.0f / 10
        }
        .let {
            // The daily show count starts over once the last show was on another day
            if (it && !FormatUtil.isSameDay(lastShowTime, System.currentTimeMillis())) {
                curShowCount = 0
            }
            // 5 * 60 * 1000 ms is five minutes; a missing last_boost_up_time reads as 0 and
            // passes.
            val bool = it && curShowCount < 2 && (System.currentTimeMillis() - AppContext.getSharedPreferences().getLong("last_boost_up_time", 0L) > 5 * 60 * 1000)
            if (bool) {

                // Saved only on the passing path, so previousUsage holds the reading that led to
                // this show.
                processCleaner.previousUsage = curUsage

            }
            bool

        }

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



          // Raised before posting, so the count moves even if notify fails.
          ++curShowCount

        EventTracker.logEvent("show", "boost_storage_used_rate_high", null)

        val intent = Intent("phoenix.intent.action.BOOST_NOTIFY")

        val context = AppContext.appContext
        intent.setPackage(context.packageName)
        val pendingIntent = PendingIntent.getBroadcast(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val largeIcon = AppUtil.toLargeIcon(context, ContextCompat.getDrawable(context, R.drawable.boost_notification))
        val notification = NotificationCompat.Builder(context, "Channel_Id_Cleaner").apply {

            setContentTitle(AppUtil.getString(R.string.notification_boost_title))
            setContentText(AppUtil.getString(R.string.notification_boost_desc))
            setSmallIcon(R.drawable.ic_notification)
            setLargeIcon(largeIcon)
            setAutoCancel(true)
            setWhen(System.currentTimeMillis())
            setContentIntent(pendingIntent)
        }.build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(10216, notification)

        // Stamps the post time under its own key, separate from lastShowTime, which start sets.
        AppContext.getSharedPreferences().edit().putLong("last_show_boost_up_notify", System.currentTimeMillis()).apply()
    }

}
