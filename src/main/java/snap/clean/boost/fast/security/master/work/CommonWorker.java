/*
 * Base worker that wraps every scan run. doWork refuses a second call on the same instance, sets
 * the instance and subclass running flags, runs onRealWork, and turns any Exception into a failure
 * result. Its finally block clears both flags and then reads the static flags of
 * AppCacheScanWorker, JunkRuleScanWorker and OverallScanWorker. Only when all three are false does
 * it store the current time and mark the last foreground scan as false. Subclasses supply
 * onRealWork and setIsRunning.
 */
package snap.clean.boost.fast.security.master.work;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.stats.EventTracker;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.channel.ForegroundTracker;
import app.channel.SharedPrefs;

public abstract class CommonWorker extends Worker {
    public static final Companion Companion = new Companion(null);

    public static final String TAG = "CommonWorker";

    /**
     * Per instance, so the guard in doWork only blocks a repeat call on this same worker object,
     * not a second worker of the same type.
     */
    public boolean isRunning;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }

    public abstract ListenableWorker.Result onRealWork();

    public abstract void setIsRunning(boolean running);

    @Override
    public ListenableWorker.Result doWork() {
        // This return is outside the try, so neither flag is touched and the foreground check is
        // skipped.
        if (isRunning) {
            ListenableWorker.Result failure = ListenableWorker.Result.failure();
            return failure;
        }
        ListenableWorker.Result result;
        try {
            isRunning = true;
            setIsRunning(true);
            result = onRealWork();
        } catch (Exception e) {
            EventTracker.logEvent("worker fail");
            e.printStackTrace();
            ListenableWorker.Result failure = ListenableWorker.Result.failure();
            result = failure;
        } finally {
            boolean allIdle;
            isRunning = false;
            setIsRunning(false);
            // For example, if OverallScanWorker is still scanning when AppCacheScanWorker
            // finishes, allIdle is false and the foreground state is left for the last worker to
            // clear.
            if (!(AppCacheScanWorker.Companion.isScanning() || JunkRuleScanWorker.Companion.isScanning() || OverallScanWorker.Companion.isScanning())) {
                allIdle = true;
            } else {
                allIdle = false;
            }
            // Once no scan worker is running, leave the foreground state
            if (allIdle) {
                ForegroundTracker callback = ForegroundTracker.INSTANCE;
                // When INSTANCE is null, nothing is written even if all scans are idle.
                if (callback != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Stores the current time when the foreground state is dropped.
                    SharedPrefs.getPrefs().edit().putLong("need_open_scan_service", currentTimeMillis).apply();
                    SharedPrefs.setLastForegroundScan(Boolean.valueOf(false));
                    Log.d("AppCacheScanWorker", "set isForground false");
                }
            }
        }
        // Either onRealWork's own result or the failure set in the catch block.
        return result;
    }

    public final boolean isRunning() {
        return this.isRunning;
    }

    public final void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public CommonWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }
}
