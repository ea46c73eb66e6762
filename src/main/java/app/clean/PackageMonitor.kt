/*
 * Tracks package installs and removals and keeps the AppUtil app caches and the app's
 * notifications in line with them. init builds one instance, which registers PackageReceiver on
 * the application context. The receiver strips the package name from each broadcast and calls
 * onAppInstalled or onAppUninstalled through getInstance, so init must run before any broadcast
 * arrives. An install may add the package to the caches and, when a remote flag allows, starts an
 * APK scan that notifies about a matching package file. A removal drops the name from the cache
 * and may post a notification whose tap sends a broadcast back to this app.
 */
package app.clean

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.channel.AppContext
import app.channel.RxBus
import app.channel.SharedPrefs
import app.channel.ThreadPools
import app.clean.model.AppItem
import app.junk.scan.ApkScanTask
import app.stats.EventTracker
import snap.clean.boost.fast.security.master.R
import snap.clean.boost.fast.security.master.ScanAppJunkFinishActivity
import snap.clean.boost.fast.security.master.bean.AppInfo
import snap.clean.boost.fast.security.master.util.AppUtil
import java.math.BigDecimal

class PackageMonitor {

    /**
     * Holds the application context taken in the constructor, not the caller's context, so
     * whatever keeps this object does not keep an activity or service alive.
     */
    var context: Context? = null

    /**
     * Building a monitor registers a receiver as a side effect, so each instance adds one more
     * receiver; the companion's init makes sure only one is built. The "package" data scheme is
     * needed because package broadcasts carry a package: URI, and a filter with no matching scheme
     * does not receive them.
     */
    constructor(context: Context) {
        this.context = context.applicationContext
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addDataScheme("package")

        this.context!!.registerReceiver(PackageReceiver(), filter)
    }

    /**
     * Called for every ACTION_PACKAGE_ADDED, updates included. A whitelisted package skips only
     * the cache update; the notification part below runs for it too, as long as the remote flag is
     * on.
     */
    fun onAppInstalled(packageName: String, context: Context) {
        Log.d("PackageMonitor", "detected app installed: $packageName")

        if (!SharedPrefs.whitelist.contains(packageName)) {

            // add returns false when the name was already cached, and only a real change posts
            // 1143. The add happens before the lookup, so it stands even if the lookup throws.
            // An empty cache is one not read yet (its loader fills it when empty), so it stays empty.
            val addSuccess = AppUtil.cachedPackageNames.isNotEmpty() && AppUtil.cachedPackageNames.add(packageName)

            // Ends true for system apps, updated system apps, and packages that AppUtil reports as
            // disabled. An AppItem is built only while this stays false.
            var systemOrDisabled = false
            try {

                val packageManager = AppContext.appContext.getPackageManager()

                // Throws NameNotFoundException if the package is already gone again. The catch
                // below then skips the AppItem, while addSuccess and the post below still take
                // effect.
                val packageInfo = packageManager.getApplicationInfo(packageName, 0)
                // Bit-mask test: either of the two flags is enough to mark the app as system. This
                // works because the infix and binds tighter than !=.
                if (packageInfo != null
                    && packageInfo.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                ) {
                    systemOrDisabled = true
                } else {
                    systemOrDisabled = false
                }

                if (!systemOrDisabled) {
                    systemOrDisabled = AppUtil.isPackageDisabled(context, packageName)
                }

                if (!systemOrDisabled) {
                    val itemNew = AppInfo()

                    if (packageInfo != null) {
                        itemNew.setPackageName(packageName)
                            .setName(packageInfo.loadLabel(AppContext.appContext.getPackageManager()).toString())

                    }


                    // Only on API 22 and above is the launch count set to 0. On older levels
                    // AppInfo keeps its own default.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        itemNew.setLaunchCount(0)

                    }


                    // The item joins cachedApps under the same rule as the name cache above. A
                    // non-empty list gets the item, and an empty list is left untouched.
                    val appItem = AppItem(itemNew)
                    val cachedApps = AppUtil.cachedApps
                    if (cachedApps.isNotEmpty()) cachedApps.add(appItem)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            if (addSuccess) {
                RxBus.INSTANCE.post(1143)
            }
        }

        // Everything after this point, including the scan and the notification, is switched off
        // unless this remote config flag is true.
        if (!AppContext.remoteConfig.getBoolean("enable_install_clean_notification")) {
            return
        }



        //get app name
        val builder = StringBuilder()
        ThreadPools.execute({
            val packageManager = context.getPackageManager()
            try {
                val appInfo =
                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                val appLabel = packageManager.getApplicationLabel(appInfo)
                builder.append(appLabel)

            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        })


        // The callback walks the scan result and acts only on the first APK whose name or path
        // contains the package name. If nothing matches, no notification is posted. The task
        // starts through execute() at the end of this block.
        ApkScanTask { apkList ->
            // find the scanned apk that belongs to the installed package, then notify about it
            var total = 0L
            for (junkFile in apkList) {
                // Matching is by substring, and && binds tighter than ||. So for package a.b, a
                // non-empty name or path such as "/x/a.b.apk" or "a.b.c.apk" counts as a match.
                if (!TextUtils.isEmpty(junkFile.name) && junkFile.name.contains(packageName) ||
                    !TextUtils.isEmpty(junkFile.path) && junkFile.path.contains(packageName)
                ) {
                    // This is the size of the single matched file, not a sum over files.
                    total = junkFile.size
                    val filePath = junkFile.filePath
                    val name = if (builder.length > 0) {
                        "$builder"
                    } else {
                        val parts = packageName.split(".")
                        if (parts.size > 0) {
                            parts[parts.size - 1]
                        } else {
                            ""
                        }
                    }

                    // Holds the exact byte count. It feeds the size extra, AppUtil's label, and
                    // the notification's sizeText below.
                    val bigDecimal = BigDecimal(total)

                    val context = this.context

                    EventTracker.logEvent("show", "clean_residual_install_pakage_files", null)
                    // Holds one path. Gson writes it as a one-element JSON array string, for
                    // example ["/x/a.b.apk"], for the activity to read back.
                    val childPaths = mutableListOf<String>(filePath)
                    val sizeLabel = AppUtil.formatSizeBytes(bigDecimal)
                    var intent: Intent? = null
                    val activityClass: Class<ScanAppJunkFinishActivity>?
                    try {
                        activityClass =
                            ScanAppJunkFinishActivity::class.java
                        intent = Intent(context, activityClass)
                        intent.setPackage(
                            AppContext.appContext.packageName
                        )
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // Passes the raw byte count as a string, for example "1536", not the
                        // formatted label.
                        intent.putExtra(
                            "arg.junk_size",
                            "" + bigDecimal.toLong()
                        )
                        val json = com.google.gson.Gson().toJson(childPaths)
                        intent.putExtra("arg.junk_paths", json)
                        intent.putExtra("arg.package_name", packageName)


                        intent.putExtra("from", "notification_apk")
                        // The activity's title uses AppUtil's size label, while the notification
                        // title uses the sizeText built below.
                        intent.putExtra(
                            "title",
                            context?.resources?.getString(R.string.install_junk_cleaned, sizeLabel)
                        )
                    } catch (e: ClassNotFoundException) {
                        e.printStackTrace()
                    }

                    // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot,
                    // because extras are not part of intent matching. A later install therefore
                    // rewrites the extras that an earlier, still-shown notification would open
                    // with.
                    val pendingIntent =
                        PendingIntent.getActivity(
                            AppContext.appContext,
                            1,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                        )

                    // human-readable size for the notification title
                    val kiloBytes = bigDecimal.toDouble() / 1024.0
                    // Divides by 1024 at each step and uses the first unit whose value is below 1,
                    // rounding half-up to two places. For example, 800 bytes gives 0.78 KB and so
                    // "0KB", 1536 bytes gives "1.50KB", and 3145728 bytes gives 3.0 MB and so
                    // "3.00MB".
                    val sizeText = if (kiloBytes < 1.0) {
                        "0KB"
                    } else {
                        val megaBytes = kiloBytes / 1024.0
                        if (megaBytes < 1.0) {
                            BigDecimal(kiloBytes.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB"
                        } else {
                            val gigaBytes = megaBytes / 1024.0
                            if (gigaBytes < 1.0) {
                                BigDecimal(megaBytes.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB"
                            } else {
                                val teraBytes = gigaBytes / 1024.0
                                if (teraBytes < 1.0) {
                                    BigDecimal(gigaBytes.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB"
                                } else {
                                    BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB"
                                }
                            }
                        }
                    }

                    val title = AppContext.appContext.resources.getString(
                        R.string.install_notify_title,
                        sizeText
                    )
                    val content =
                        AppContext.appContext.resources.getString(R.string.install_notify_content)
                    // Both the install and the uninstall notifications post to this one channel
                    // id.
                    val notificationBuilder = NotificationCompat.Builder(
                        AppContext.appContext,
                        "Channel_Id_Uninstall"
                    )
                    notificationBuilder.setContentTitle(title)
                    notificationBuilder.setContentText(content)
                    notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                    notificationBuilder.setLargeIcon(
                        AppUtil.toLargeIcon(
                            AppContext.appContext,
                            ContextCompat.getDrawable(
                                AppContext.appContext,
                                R.drawable.residual_notification
                            )
                        )
                    )
                    notificationBuilder.setAutoCancel(true)
                    notificationBuilder.setWhen(System.currentTimeMillis())
                    notificationBuilder.setContentIntent(pendingIntent)
                    notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL)
                    notificationBuilder.setVibrate(LongArray(0))
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
                    val newNotification = notificationBuilder.build()
                    val nm = AppContext.appContext
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // With a fixed id, each new install notification replaces the last one. The
                    // uninstall notification uses 10214, so the two kinds do not replace each
                    // other.
                    nm.notify(10213, newNotification)

                    // Stops the walk after the first match, so one scan posts at most one
                    // notification.
                    break
                }
            }
        }.execute()


    }


    /**
     * Receives only removals that are not part of an update, because the receiver filters out
     * EXTRA_REPLACING. The name cache is updated here, and 1143 is posted only if the name was
     * actually in the cache; cachedApps is not touched. The analytics event is logged for every
     * removal, whether or not the notification is enabled.
     */
    fun onAppUninstalled(packageName: String) {
        Log.d("PackageMonitor", "detected app uninstalled: $packageName")

        if (AppUtil.cachedPackageNames.remove(packageName)) {
            RxBus.INSTANCE.post(1143)
        }

        EventTracker.logEvent("overall_uninstall_monitor", packageName, null, 0f)
        if (AppContext.remoteConfig.getBoolean(
                "uninstall_notify_enable"
            )
        ) {
            // Tapping the notification sends this action, limited to this app's package, with the
            // removed package name. Request code 0 with FLAG_UPDATE_CURRENT means each later
            // removal overwrites the package_name extra that an earlier shown notification would
            // send.
            val intent = Intent("phoenix.intent.action.UNINSTALL_NOTIFY")
            intent.setPackage(AppContext.appContext.packageName)
            intent.putExtra("package_name", packageName)
            val mainIntent = PendingIntent.getBroadcast(
                AppContext.appContext,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

            val title =
                AppContext.appContext.resources.getString(R.string.uninstall_notify_title)
            val content =
                AppContext.appContext.resources.getString(R.string.uninstall_notify_content)
            val builder = NotificationCompat.Builder(
                AppContext.appContext,
                "Channel_Id_Uninstall"
            )
            builder.setContentTitle(title)
            builder.setContentText(content)
            builder.setSmallIcon(R.drawable.ic_notification)
            builder.setLargeIcon(
                AppUtil.toLargeIcon(
                    AppContext.appContext,
                    ContextCompat.getDrawable(AppContext.appContext, R.drawable.residual_notification)
                )
            )
            builder.setAutoCancel(true)
            builder.setWhen(System.currentTimeMillis())
            builder.setContentIntent(mainIntent)
            builder.setDefaults(NotificationCompat.DEFAULT_ALL)
            builder.setVibrate(LongArray(0))
            builder.setPriority(4)
            val newNotification = builder.build()
            val nm = AppContext.appContext
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // With a fixed id, each uninstall notification replaces the previous one.
            nm.notify(10214, newNotification)

            EventTracker.logEvent("show", "clean_residual_files", null)
        }
    }

    /**
     * A nested class, not an inner one, so it holds no reference to a monitor and reaches it
     * through getInstance. That call throws IllegalStateException if init has not run.
     */
    class PackageReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }

            val action = intent.action

            // A removal that is part of an update is ignored. Adds are handled whether or not they
            // are replacements.
            if (Intent.ACTION_PACKAGE_REMOVED == action
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
            ) {
                val rawPackageName = intent.dataString
                val packageName: String
                if (!TextUtils.isEmpty(rawPackageName)) {
                    // Turns a dataString such as "package:org.sample.notes" into
                    // "org.sample.notes", and the trim drops any characters up to and including
                    // space. An empty result means no callback.
                    packageName = rawPackageName!!.replace("package:", "").trim { it <= ' ' }
                } else {
                    packageName = ""
                }
                if (!TextUtils.isEmpty(packageName)) {
                    getInstance().onAppUninstalled(packageName)
                }
            } else if (Intent.ACTION_PACKAGE_ADDED == action) {
                val rawPackageName = intent.dataString
                val packageName: String
                if (!TextUtils.isEmpty(rawPackageName)) {
                    packageName = rawPackageName!!.replace("package:", "").trim { it <= ' ' }
                } else {
                    packageName = ""
                }
                if (!TextUtils.isEmpty(packageName)) {
                    getInstance().onAppInstalled(packageName, context)
                } else {
                    Log.d(TAG, "packageName is empty")
                }
            }

        }
    }

    companion object {
        private val TAG = "PackageMonitor"
        @Volatile
        private var instance: PackageMonitor? = null

        fun init(context: Context) {
            Log.d(TAG, "init")
            if (instance == null) {
                synchronized(PackageMonitor::class.java) {
                    if (instance == null) {
                        instance = PackageMonitor(context)
                    }
                }
            }
        }

        /**
         * Never creates an instance; before init it throws instead of returning null.
         */
        fun getInstance(): PackageMonitor {
            if (instance != null) {
                return instance!!
            }

            throw java.lang.IllegalStateException("Call init first")
        }
    }

}
