package snap.clean.boost.fast.security.master

import android.app.Application
import android.content.Context
import app.clean.context.AppContextHolder
import app.notification.NotificationChannels

/**
 * The app's start: sets the global contexts that the stores, prefs and scans read.
 */
open class CleanApplication : Application() {
    // open: the tests' host (src/test TestCleanApplication) starts it as Robolectric does.

    companion object {
        /**
         * Reading this before onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, because the steps below may read appContext or AppContextHolder.appContext.
        appContext = this
        AppContextHolder.appContext = this
        // Crash log first; then remote config, analytics and the install referrer queries.
        Thread.setDefaultUncaughtExceptionHandler(app.core.CrashHandler(this))
        app.channel.AppContext.init(this)
        // Loads the prefs (SharedPrefs.isInitialized() holds from here) and tracks the started activities.
        app.channel.SharedPrefs.getPrefs()
        app.channel.ForegroundTracker.register(this)
        app.core.AnalyticsHelper.init(this)
        app.channel.AnalyticsReporter.INSTANCE.setUserProperties(this)
        // getInstance returns null only without a context, which this call always has.
        app.channel.AttributionInfo.factory.getInstance(this).start()
        // Home's rule download asks the server of res/values/config.xml (the rules as a POST of the common params:
        // the client's last flag asks for a GET instead); the app's listener hears each answer.
        app.network.rules.CleanRuleClient.getInstance().configure(getString(R.string.junk_rule_url), getString(R.string.junk_rule_url), null, false)
        app.network.rules.CleanRuleClient.getInstance().listener = app.network.rules.CleanRuleReporter()
        // Created before PackageMonitor starts, since its install notification needs a channel on
        // Android 8 and later.
        NotificationChannels.createChannels(this)
        app.clean.PackageMonitor.init(this)
        // The background scans store their junk for the scan screen; posted, so they start after onCreate.
        android.os.Handler(mainLooper).post(app.work.ScanStarter(this, false))
        // Kept last: the reminder check reads AppContext (after its init), the prefs and the seldom-used apps,
        // so it runs once their load has ended (at once where the load does not run: no usage access).
        snap.clean.boost.fast.security.master.util.AppUtil.startSeldomNotifyCheck(app.notification.TaskRunner.INSTANCE::scheduleTasks)
    }
}
