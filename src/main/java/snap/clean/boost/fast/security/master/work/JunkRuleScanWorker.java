/*
 * Runs a rule-based junk scan inside CommonWorker.doWork: AppJunkScanTask.collectJunk gathers
 * entries, each is saved through JunkManager, and the list size is logged to EventTracker. Its
 * static isScanning flag is set by setIsRunning and read through Companion by CommonWorker, which
 * clears the foreground state only when this and the other two scan flags are all false. The
 * persisted success flag is cleared before the scan starts, so any exception that reaches
 * CommonWorker leaves it false.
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
import app.junk.scan.AppJunkScanTask;

import snap.clean.boost.fast.security.master.database.room.JunkInfo;

/**
 * Scans with AppJunkScanTask and stores the results through JunkManager under the same success-flag
 * pattern as the other scan workers.
 */
@Keep
public final class JunkRuleScanWorker extends CommonWorker {

    public static final String TAG = "JunkRuleScanWorker";

    /**
     * Static and shared with CommonWorker's idle check; it holds across instances and is only
     * changed through setIsRunning.
     */
    public static boolean isScanning;

    /**
     * Its own key keeps this worker's success flag apart from the cache and overall scan workers'
     * flags.
     */
    public final PrefDelegate isJunkRuleScanWorkerSucceed$delegate =
            new PrefDelegate<>("app_junk_rule_scan_worker_if_succeed", false, null, 4);

    public static final Companion Companion = new Companion(null);
    /**
     * Property reference at index 0, passed to the delegate on every get and set.
     */
    public static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(JunkRuleScanWorker.class),
            "isJunkRuleScanWorkerSucceed", "isJunkRuleScanWorkerSucceed()Z"))};

    public static final class Companion {
        public final boolean isScanning() {
            return JunkRuleScanWorker.isScanning;
        }

        public Companion(DefaultConstructorMarker marker) {
        }
    }

    @Override
    public ListenableWorker.Result onRealWork() {
        // Cleared before any scanning so that a run which throws leaves false behind instead of an
        // earlier true.
        setJunkRuleScanWorkerSucceed(false);
        EventTracker.logEvent("worker start");
        // Any exception from collectJunk propagates to CommonWorker.doWork and turns the run into
        // a failure.
        List<JunkInfo> scan = new AppJunkScanTask(null).collectJunk();
        EventTracker.logEvent(new StringBuilder().append("size: ").append(scan.size()).toString());
        JunkManager instance = JunkManager.getInstance(AppContextHolder.appContext);
        // Saving happens entry by entry, so a failure partway keeps the entries already saved.
        for (JunkInfo junk : scan) instance.saveJunkInfo(junk);
        EventTracker.logEvent("worker success");
        // Set only after saveJunkInfo returns; a scan that finds nothing still stores true.
        setJunkRuleScanWorkerSucceed(true);
        ListenableWorker.Result result = ListenableWorker.Result.success();
        return result;
    }

    private final boolean isJunkRuleScanWorkerSucceed() {
        return (Boolean) isJunkRuleScanWorkerSucceed$delegate.get($$delegatedProperties[0]);
    }

    private final void setJunkRuleScanWorkerSucceed(boolean succeed) {
        isJunkRuleScanWorkerSucceed$delegate.set($$delegatedProperties[0], Boolean.valueOf(succeed));
    }

    @Override
    public void setIsRunning(boolean isScanning) {
        // Called with true before onRealWork and with false in CommonWorker's finally block.
        JunkRuleScanWorker.isScanning = isScanning;
    }

    public JunkRuleScanWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }
}
