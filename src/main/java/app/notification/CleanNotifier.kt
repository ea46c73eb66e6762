/*
 * Measures junk with JunkManager. When the remote switch is on and the total reaches the
 * configured limit, it posts a notification whose title shows the size in red, at most twice per
 * calendar day and two hours apart. canRun stores the measured size in junkSize, and finish
 * formats that same value, so finish relies on canRun having run earlier in the same process.
 * start records lastShowTime, which both the two-hour gap in isReady and the daily reset in canRun
 * read.
 */
package app.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.channel.AppContext
import app.junk.manager.JunkManager
import app.prefs.PrefDelegate
import app.stats.EventTracker
import app.channel.FormatUtil
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import snap.clean.boost.fast.security.master.R
import snap.clean.boost.fast.security.master.util.AppUtil

object CleanNotifier : NotificationTask() {

    private var lastShowTime by PrefDelegate("key.last_show_clean_notification", 0L)
    /**
     * Set to 0 in canRun when the last show fell on another day, and raised by one in finish.
     */
    private var curShowCount by PrefDelegate("key.clean_has_junk_notification_cur_counts", 0L)

    /**
     * Held in memory only, so it is 0 in a fresh process until canRun runs.
     */
    private var junkSize = 0L

    override fun canRun(): Boolean {

        // Measured on every canRun call, even when the remote switch is off.
        junkSize = JunkManager.getInstance(AppContext.appContext).let {
            it.computeTotalSize()
        }

        val canRun = AppContext.remoteConfig.getBoolean("clean_notify_enable")
        .let {
            it && junkSize >= AppContext.remoteConfig.getLong("junk_size_limit_for_notify")
        }.let {
            // The daily show count starts over once the last show was on another day
            if (it && !FormatUtil.isSameDay(lastShowTime, System.currentTimeMillis())) {
                curShowCount = 0
            }
            it && curShowCount < 2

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

        var size = junkSize


        ++curShowCount

        EventTracker.logEvent("show", "clean_junk", null)

        val intent = Intent("phoenix.intent.action.CLEAN_HAS_JUNK_NOTIFY")

        val context = AppContext.appContext
        intent.setPackage(context.packageName)
        val pendingIntent = PendingIntent.getBroadcast(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // size is taken as bytes, so sizeDouble is in KB; each branch divides by 1024 again to
        // pick the unit.
        val sizeDouble = size.toDouble() / 1024

        // Example: 5,242,880 bytes give 5120 KB. That fails the KB test but passes the MB test,
        // and 5120 / 1024 prints as 5.00MB. Anything under 1024 bytes shows as 0KB.
        val sizeString = when {
            sizeDouble < 1 -> "0KB"
            sizeDouble / 1024 < 1 -> {
                var dealNum = BigDecimal(sizeDouble.toString())
                // The BigDecimal is built from the decimal string, so half-up to two places turns
                // 1.005 into 1.01.
                dealNum = dealNum.setScale(2, BigDecimal.ROUND_HALF_UP)
                "${dealNum.toPlainString()}KB"
            }
            sizeDouble / 1024 / 1024 < 1 -> {
                var dealNum = BigDecimal((sizeDouble / 1024).toString())
                dealNum = dealNum.setScale(2, BigDecimal.ROUND_HALF_UP)
                "${dealNum.toPlainString()}MB"
            }
            sizeDouble / 1024 / 1024 / 1024 < 1 -> {
                var dealNum = BigDecimal((sizeDouble / 1024 / 1024).toString())
                dealNum = dealNum.setScale(2, BigDecimal.ROUND_HALF_UP)
                "${dealNum.toPlainString()}GB"
            }
            else -> {
                var dealNum = BigDecimal(sizeDouble / 1024 /1024/ 1024)
                dealNum = dealNum.setScale(2, BigDecimal.ROUND_HALF_UP)
                "${dealNum.toPlainString()}TB"
            }
        }

        val titleTemp = AppUtil.getString(R.string.junk_info_found)
        val sizeSpann = SpannableString(sizeString)
        sizeSpann.setSpan(ForegroundColorSpan(Color.parseColor("#FF4949")), 0, sizeSpann.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The first %s in the resource text is swapped for the red span; the resource must contain
        // %s for indexOf to find a position.
        val titleFormat = SpannableStringBuilder(titleTemp).apply { val i = indexOf("%s"); replace(i, i + 2, sizeSpann) }

        val largeIcon = AppUtil.toLargeIcon(context, ContextCompat.getDrawable(context, R.drawable.clean_notification))
        val notification = NotificationCompat.Builder(context, "Channel_Id_Cleaner").apply {

            setContentTitle(titleFormat)
            setContentText(AppUtil.getString(R.string.notification_clean_desc))
            setSmallIcon(R.drawable.ic_notification)
            setLargeIcon(largeIcon)
            setAutoCancel(true)
            setWhen(System.currentTimeMillis())
            setContentIntent(pendingIntent)


        }.build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(10212, notification)

        // Writes the post time under last_click_clean_notify, apart from lastShowTime.
        AppContext.getSharedPreferences().edit().putLong("last_click_clean_notify", System.currentTimeMillis()).apply()

    }



}
