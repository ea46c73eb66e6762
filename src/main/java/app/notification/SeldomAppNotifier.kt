/*
 * Posts a notification giving the count and total size of the apps held in
 * SharedPrefs.systemAppInfos, then records their package names. canRun checks the scan flag and
 * usage-stats access. It then checks that notifications, the stored setting for Channel_Id_Cleaner
 * and, from Android O, that channel are all enabled, and that enough time has passed since the
 * app-manager page was entered. isReady keeps 24 hours between shows and start records that time.
 */
package app.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.channel.AppContext
import app.channel.SharedPrefs
import app.prefs.PrefDelegate
import app.stats.EventTracker
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import snap.clean.boost.fast.security.master.R
import snap.clean.boost.fast.security.master.util.AppUtil

object SeldomAppNotifier : NotificationTask() {

    private const val NOTIFICATION_ID = 10215

    private var lastShowTime by PrefDelegate("key.last_show_seldom_notification", 0L)

    override fun canRun(): Boolean {

        val context = AppContext.appContext

        // Runs only while appScanRunning is false. From API 22 on, it also needs usage-stats
        // access; older versions skip that check.
        val canRun = if (!AppUtil.appScanRunning && (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) AppUtil.hasRecentUsageStats(context) else true)) {

            val managerCompat = NotificationManagerCompat.from(context)

            // Any one disabled switch gives false: the system-wide notification setting, this
            // app's stored setting for the channel, or the channel itself.
            managerCompat.areNotificationsEnabled()

            && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setting_channel_enabled_Channel_Id_Cleaner", true)

            && (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationChannels.isChannelEnabled(context, "Channel_Id_Cleaner") else true)

            && System.currentTimeMillis() - SharedPrefs.getEnterAppManagerPageTime() > AppUtil.getSeldomNotifyConfig().enterAppManagerInterval * 5 * 60 * 1000
        } else false

        return canRun
    }

    override fun isReady(): Boolean {

        val canShow = System.currentTimeMillis() - lastShowTime > TimeUnit.HOURS.toMillis(24)

        return canShow
    }

    override fun start() {

        lastShowTime = System.currentTimeMillis()
    }

    override fun finish() {

        val systemAppInfos = SharedPrefs.systemAppInfos
        // A null or empty list means no event, no notification, no count change and no names
        // stored.
        if (systemAppInfos.isNullOrEmpty()) return

        val totalCount = systemAppInfos.size
        var totalSize = 0L
        // Adds each entry's size, and AppUtil.formatSizeBytes turns the total into the title text.
        for (info in systemAppInfos) {
            totalSize += info.size
        }
        val sizeStr = AppUtil.formatSizeBytes(BigDecimal(totalSize))

        EventTracker.logEvent("show", "manger_app_seldom_used", null)

        val intent = Intent("phoenix.intent.action.SELDOM_APP_NOTIFY")

        val context = AppContext.appContext
        intent.setPackage(context.packageName)
        val pendingIntent = PendingIntent.getBroadcast(context, 0,intent, 0)

        val largeIcon = AppUtil.toLargeIcon(context, ContextCompat.getDrawable(context, R.drawable.systemapps_notification))
        val notification = NotificationCompat.Builder(context, "Channel_Id_Cleaner").apply {

            setContentTitle(AppUtil.getFormattedString(R.string.notification_seldom_apps_title, totalCount, sizeStr))
            setContentText(AppUtil.getString(R.string.notification_seldom_apps_desc))
            setSmallIcon(R.drawable.ic_notification)
            setLargeIcon(largeIcon)
            setAutoCancel(true)
            setWhen(System.currentTimeMillis())
            setContentIntent(pendingIntent)
        }.build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID, notification)


        // Counts posts under show_seldom_notify_count; nothing in this object reads it back.
        val showSeldomCount = (SharedPrefs.prefs.getInt("show_seldom_notify_count", 0)) + 1
        SharedPrefs.prefs.edit().putInt("show_seldom_notify_count", showSeldomCount).apply()




        // Remember every package already announced, added to the ones stored before
        val totalSelectedAppNames = hashSetOf<String>()
        for (app in systemAppInfos) {
            totalSelectedAppNames.add(app.packageName)
        }

        // A fresh set takes both the earlier names and this round's, so duplicates collapse and
        // the set returned by the helper is not modified.
        val selectedAppNames = SharedPrefs.getSeldomAppNames()
        val newAppNames = hashSetOf<String>()
        newAppNames.addAll(selectedAppNames)
        newAppNames.addAll(totalSelectedAppNames)

        // apply writes to memory at once and to disk asynchronously.
        SharedPrefs.prefs.edit().putStringSet("has_show_seldom_app_names", newAppNames).apply()
    }

}
