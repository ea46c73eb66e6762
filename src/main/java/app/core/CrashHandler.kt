/*
 * Acts as an uncaught exception handler. It writes a crash file holding the date, the process name
 * and the stack trace, then passes the exception along to the handler that was the default when
 * this object was built. When there was no such handler, it kills its own process. Each crash gets
 * a new file named by the time in milliseconds.
 */
package app.core

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import app.channel.CacheDirProvider
import java.io.FileNotFoundException
import java.io.PrintStream
import java.util.Date

/**
 * Writes uncaught exceptions to a crash log file, then passes them on to the previous default handler.
 */
class CrashHandler(val context: Context) : Thread.UncaughtExceptionHandler {

    /**
     * Captured once at construction, so the chain goes to whatever was the default at that moment,
     * not to a handler set later.
     */
    var defaultHandler: Thread.UncaughtExceptionHandler? = null

    init {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    }

    override fun uncaughtException(thread: Thread, e: Throwable) {

        try {
            val dirPath = CacheDirProvider.INSTANCE.createContentDir(CacheDirProvider.ReportType.Crash)
            val time = System.currentTimeMillis()
            // dirPath is joined directly, with no separator added, so the name is dirPath, then
            // the millisecond time, then "_crash_log.txt".
            val fileName = dirPath + time + "_" + "crash_log.txt"
            val fmt = Date().toString()
            val timeStamp = String.format(fmt)
            val outPrintStream = PrintStream(fileName)
            outPrintStream.println(timeStamp)
            outPrintStream.println(getProcessName(context))
            e.printStackTrace(outPrintStream)

            outPrintStream.close()

        } catch (fileNotFoundException: FileNotFoundException) {
            fileNotFoundException.printStackTrace()

        } catch (e: Exception) {
            e.printStackTrace()
        }



        // Failures while writing the log are caught above, so this hand-off always runs.
        if (defaultHandler != null) {
            defaultHandler?.uncaughtException(thread, e)

        } else {
            Process.killProcess(Process.myPid())
        }
    }

    /**
     * Returns the name of the running-process entry whose pid matches this process. It returns ""
     * if none matches or the lookup throws.
     */
    fun getProcessName(context: Context): String {
        try {
            val pid = Process.myPid()
            val mActivityManager = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (appProcess in mActivityManager
                .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }


}
