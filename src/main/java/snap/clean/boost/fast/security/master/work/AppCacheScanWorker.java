/*
 * Runs one app-cache scan as a WorkManager job. CommonWorker.doWork calls setIsRunning(true), then
 * onRealWork, which loads entries with AppCacheScanTask and saves each one through JunkManager,
 * and finally setIsRunning(false). The static isScanning flag is shared through Companion with
 * CommonWorker, which checks it alongside the other two scan workers' flags to decide whether
 * every scan is idle. A persisted success flag brackets each run.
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
import app.junk.scan.AppCacheScanTask;

import snap.clean.boost.fast.security.master.database.room.JunkInfo;

/**
 * Scans app caches and stores the found entries through JunkManager; CommonWorker wraps the run with
 * the running flag and the foreground handling.
 */
@Keep
public final class AppCacheScanWorker extends CommonWorker {

    public static final String TAG = "AppCacheScanWorker";

    /**
     * Static, so it outlives any one worker instance; it is written only by setIsRunning and read
     * by CommonWorker through Companion.isScanning.
     */
    public static boolean isScanning;

    /**
     * Persisted as false at the start of each run and set true only after saveJunkInfo returns, so a
     * crash mid-scan leaves false behind.
     */
    public final PrefDelegate isAppCacheScanWorkerSucceed$delegate =
            new PrefDelegate<>("app_cache_scan_worker_if_succeed", false, null, 4);

    public static final Companion Companion = new Companion(null);
    /**
     * Holds the one property reference, index 0, that the getter and setter pass to the delegate's
     * get and set.
     */
    public static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(AppCacheScanWorker.class),
            "isAppCacheScanWorkerSucceed", "isAppCacheScanWorkerSucceed()Z"))};

    public static final class Companion {
        public final boolean isScanning() {
            return AppCacheScanWorker.isScanning;
        }

        public Companion(DefaultConstructorMarker marker) {
        }
    }

    @Override
    public ListenableWorker.Result onRealWork() {
        setAppCacheScanWorkerSucceed(false);
        EventTracker.logEvent("worker start");
        // An exception from the scan or from saving escapes to CommonWorker.doWork, which logs
        // "worker fail" and returns failure, so the lines after it never run.
        List<JunkInfo> loadJunkInfo = AppCacheScanTask.loadJunkInfo(false, null, null);
        EventTracker.logEvent(new StringBuilder().append("size: ").append(loadJunkInfo.size()).toString());
        JunkManager instance = JunkManager.getInstance(AppContextHolder.appContext);
        // Entries are saved one at a time, so a failure partway leaves the earlier entries stored
        // while the flag stays false.
        for (JunkInfo junk : loadJunkInfo) instance.saveJunkInfo(junk);
        EventTracker.logEvent("worker success");
        setAppCacheScanWorkerSucceed(true);
        ListenableWorker.Result result = ListenableWorker.Result.success();
        return result;
    }

    private final boolean isAppCacheScanWorkerSucceed() {
        // Casts the delegate's value to Boolean and unboxes it.
        return (Boolean) isAppCacheScanWorkerSucceed$delegate.get($$delegatedProperties[0]);
    }

    private final void setAppCacheScanWorkerSucceed(boolean succeed) {
        isAppCacheScanWorkerSucceed$delegate.set($$delegatedProperties[0], Boolean.valueOf(succeed));
    }

    @Override
    public void setIsRunning(boolean isScanning) {
        // CommonWorker.doWork calls this with true just before onRealWork and with false in its
        // finally block, so the flag is cleared even when the scan throws.
        AppCacheScanWorker.isScanning = isScanning;
    }

    public AppCacheScanWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }
}
