/*
 * Runs the overall junk scan as a WorkManager job, using JunkScanTask.collectJunk and saving each
 * result through JunkManager. CommonWorker.doWork drives it by calling setIsRunning(true), then
 * onRealWork, then setIsRunning(false) in a finally block. The static isScanning flag, read
 * through Companion, is one of the three flags CommonWorker checks before dropping the foreground
 * state. A persisted flag is set false at the start and true only after every entry has been
 * saved.
 */
package snap.clean.boost.fast.security.master.work;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.stats.EventTracker;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import app.clean.context.AppContextHolder;
import app.junk.manager.JunkManager;
import app.prefs.PrefDelegate;
import app.junk.scan.JunkScanTask;

import snap.clean.boost.fast.security.master.database.room.JunkInfo;

/**
 * Worker whose onRealWork performs the overall junk scan; CommonWorker supplies the re-entry
 * guard, error handling and foreground cleanup.
 */
@Keep
public final class OverallScanWorker extends CommonWorker {

    public static final String TAG = "OverallScanWorker";

    /**
     * Static, shared across instances and read by CommonWorker's idle check; only setIsRunning
     * writes it.
     */
    public static boolean isScanning;

    /**
     * Its key differs from the other two workers' keys, so each keeps a separate success flag.
     */
    public final PrefDelegate isOverallScanWorkerSucceed$delegate =
            new PrefDelegate<>("app_overall_scan_worker_if_", false, null, 4);

    public static final Companion Companion = new Companion(null);
    /**
     * Single property reference, index 0, used as the key argument to the delegate's get and set.
     */
    public static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(OverallScanWorker.class),
            "isOverallScanWorkerSucceed", "isOverallScanWorkerSucceed()Z"))};

    public static final class Companion {
        public final boolean isScanning() {
            return OverallScanWorker.isScanning;
        }

        public Companion(DefaultConstructorMarker marker) {
        }
    }

    @Override
    public ListenableWorker.Result onRealWork() {
        // Reset first, so an exception thrown later leaves the stored flag false for this run.
        setOverallScanWorkerSucceed(false);
        EventTracker.logEvent("worker start");
        // An exception here reaches CommonWorker.doWork, which logs "worker fail" and returns
        // failure.
        List<JunkInfo> scan = new JunkScanTask(null).collectJunk();
        EventTracker.logEvent(new StringBuilder().append("size: ").append(scan.size()).toString());
        JunkManager instance = JunkManager.getInstance(AppContextHolder.appContext);
        for (JunkInfo junk : scan) instance.saveJunkInfo(junk);
        EventTracker.logEvent("worker success");
        // Marks success only once the results were handed to saveJunkInfo without an exception.
        setOverallScanWorkerSucceed(true);
        ListenableWorker.Result result = ListenableWorker.Result.success();
        return result;
    }

    private final boolean isOverallScanWorkerSucceed() {
        return (Boolean) isOverallScanWorkerSucceed$delegate.get($$delegatedProperties[0]);
    }

    private final void setOverallScanWorkerSucceed(boolean succeed) {
        isOverallScanWorkerSucceed$delegate.set($$delegatedProperties[0], Boolean.valueOf(succeed));
    }

    @Override
    public void setIsRunning(boolean isScanning) {
        // Set true before onRealWork and false in CommonWorker's finally block, so a failed scan
        // still clears it.
        OverallScanWorker.isScanning = isScanning;
    }

    public OverallScanWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }
}
