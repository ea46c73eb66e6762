/*
 * Queues three background scans (app cache, overall and junk rule) with WorkManager under one
 * shared constraint set, reached through the INSTANCE singleton.
 */
package app.work;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.Arrays;

import app.base.contract.Marker;

import snap.clean.boost.fast.security.master.work.AppCacheScanWorker;
import snap.clean.boost.fast.security.master.work.JunkRuleScanWorker;
import snap.clean.boost.fast.security.master.work.OverallScanWorker;

public final class WorkScheduler {
    public static Marker marker;
    public static final WorkScheduler INSTANCE = new WorkScheduler();

    /**
     * requiresCharging only decides whether the work waits for the device to be charging.
     */
    public final void enqueueScans(Context context, boolean requiresCharging) {
        // Each call builds and enqueues fresh requests with no unique work name, so calling twice
        // queues all three scans twice.
        WorkManager workManager = WorkManager.getInstance(context);
        // When requiresCharging is false no constraint applies, so the work can start right away.
        Constraints constraints = new Constraints.Builder()
                .setRequiresCharging(requiresCharging)
                .build();
        OneTimeWorkRequest scanAppCache = new OneTimeWorkRequest.Builder(AppCacheScanWorker.class)
                .setConstraints(constraints)
                .build();
        OneTimeWorkRequest scanOverall = new OneTimeWorkRequest.Builder(OverallScanWorker.class)
                .setConstraints(constraints)
                .build();
        OneTimeWorkRequest scanAppJunk = new OneTimeWorkRequest.Builder(JunkRuleScanWorker.class)
                .setConstraints(constraints)
                .build();
        // beginWith on a list makes all three scans one parallel first step with no order among
        // them, and each one runs once its constraint is met.
        workManager.beginWith(Arrays.asList(scanAppCache, scanOverall, scanAppJunk))
                .enqueue();
    }
}
