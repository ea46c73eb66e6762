package snap.clean.boost.fast.security.master

import android.app.Application
import android.content.Context
import app.clean.context.AppContextHolder

/**
 * The app's start: sets the global contexts that the stores, prefs and scans read.
 */
class CleanApplication : Application() {

    companion object {
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        AppContextHolder.appContext = this
    }
}
