/*
 * Coordinates one junk scan made of three parallel AsyncTasks (app cache, file walk, rule scan)
 * and passes their results on to the registered ScanCallback listeners. startScan resets every
 * flag and launches the tasks. Each task's callback object sets its finished or done flag and then
 * calls notifyOverallDone or notifyAllDone. Whichever of those first sees all three of its flags
 * set sends the final state once, guarded by overallNotified. Per-scan success is persisted in
 * SharedPreferences through three PrefDelegate fields, addressed by the propertyRefs indices 0
 * cache, 1 rule and 2 overall.
 */
package app.clean;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import snap.clean.boost.fast.security.master.database.room.GarbageType;
import app.junk.scan.AppCacheScanTask;
import app.junk.scan.AppJunkScanTask;
import app.junk.scan.JunkScanTask;
import app.prefs.PrefDelegate;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import snap.clean.boost.fast.security.master.database.room.JunkInfo;

public final class AppConfig {

    /**
     * Companion lazily builds the shared instance; the static getInstance below just delegates to
     * it.
     */
    public static final ScanManagerHolder Companion = new ScanManagerHolder(null);
    public static final KProperty[] propertyRefs;
    /**
     * Set once by ScanManagerHolder.getInstance and then returned to every caller.
     */
    public static AppConfig instance;

    /**
     * Iteration uses a snapshot, so listeners can change during callbacks without
     * ConcurrentModificationException. Each entry is told everything only through ScanCallback's
     * members.
     */
    public final CopyOnWriteArrayList<ScanCallback> listeners;

    /**
     * Each startScan replaces these three references, and cancelAll acts on whatever they hold at
     * that moment.
     */
    public AppCacheScanTask cacheTask;

    public JunkScanTask overallTask;

    public AppJunkScanTask ruleTask;

    public ArrayList<JunkInfo> residualJunks;
    public ArrayList<JunkInfo> apkJunks;
    public ArrayList<JunkInfo> logJunks;
    public ArrayList<JunkInfo> cacheJunks;
    public ArrayList<JunkInfo> systemJunks;
    public ArrayList<JunkInfo> ruleJunks;
    public ArrayList<JunkInfo> bigFileJunks;
    /**
     * Set true by startScan and false once a final state has gone out to the listeners.
     */
    public boolean isScanning;

    /**
     * Guards the final notification so it goes out at most once per scan; volatile so a set made
     * on one thread is visible to the others.
     */
    public volatile boolean overallNotified;

    /**
     * Checked by notifyOverallDone; each callback class's finish method sets its own flag, and
     * OverallScanCallback's list form also sets overallFinished.
     */
    public boolean cacheFinished;
    public boolean overallFinished;
    public boolean ruleFinished;

    /**
     * Checked by notifyAllDone; OverallScanCallback sets overallDone on both its finish-with-lists
     * path and its timeout path.
     */
    public boolean overallDone;
    public boolean junkRuleDone;
    public boolean appCacheDone;

    /**
     * Persisted success flags, each defaulting to false in the "clean_content_sp" preferences
     * file, which the mask argument 4 selects.
     */
    public final PrefDelegate appCacheSucceed;
    public final PrefDelegate junkRuleSucceed;
    public final PrefDelegate overallSucceed;

    /**
     * Used by the companion; the marker argument is ignored, and the body matches the no-argument
     * constructor.
     */
    public AppConfig(DefaultConstructorMarker marker) {
        PrefDelegate prefDelegate = new PrefDelegate("app_cache_scan_worker_if_succeed", false, null, 4);
        appCacheSucceed = prefDelegate;
        PrefDelegate prefDelegate2 = new PrefDelegate("app_junk_rule_scan_worker_if_succeed", false, null, 4);
        junkRuleSucceed = prefDelegate2;
        PrefDelegate prefDelegate3 = new PrefDelegate("app_overall_scan_worker_if_", false, null, 4);
        overallSucceed = prefDelegate3;
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        listeners = new CopyOnWriteArrayList<>();
    }

    public AppConfig() {
        PrefDelegate prefDelegate = new PrefDelegate("app_cache_scan_worker_if_succeed", false, null, 4);
        appCacheSucceed = prefDelegate;
        PrefDelegate prefDelegate2 = new PrefDelegate("app_junk_rule_scan_worker_if_succeed", false, null, 4);
        junkRuleSucceed = prefDelegate2;
        PrefDelegate prefDelegate3 = new PrefDelegate("app_overall_scan_worker_if_", false, null, 4);
        overallSucceed = prefDelegate3;
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Static setters the callback classes call before asking for the final notification; they only
     * write the flag and never notify.
     */
    public static final void setCacheFinished(AppConfig config, boolean finished) {
        config.cacheFinished = finished;
    }

    public static final void setRuleFinished(AppConfig config, boolean finished) {
        config.ruleFinished = finished;
    }

    public static final void setOverallFinished(AppConfig config, boolean finished) {
        config.overallFinished = finished;
    }

    public static final void notifyOverallDone(AppConfig config) {
        // All three finished flags are required, so the first two scans to finish return here
        // silently and the last one sends the state. Example: cache and rule have finished but
        // overall has not, so nothing happens until OverallScanCallback sets overallFinished and
        // calls in again.
        if (config.overallFinished && config.cacheFinished && config.ruleFinished && !config.overallNotified) {
            config.overallNotified = true;
            // Listeners are called on the calling thread, not posted to the main thread as
            // onScanStart is.
            for (AppConfig.ScanCallback callback : config.listeners) {
                ScanCallback scanCallback = callback;
                Log.d("isAllScanCancel", scanCallback.toString());
                scanCallback.updateScanState(6);
            }
            // Cleared only on the path where the state actually went out.
            config.isScanning = false;
        }
    }

    /**
     * Fires once per scan when all three done flags are set; it shares the volatile flag with
     * notifyOverallDone, so only the first of the two reaches the listeners.
     */
    public static final void notifyAllDone(AppConfig config) {
        // Unlike notifyOverallDone, this checks the done flags rather than the finished flags, and
        // it sends state 2.
        if (config.appCacheDone && config.junkRuleDone && config.overallDone && !config.overallNotified) {
            config.overallNotified = true;
            for (AppConfig.ScanCallback callback : config.listeners) {
                callback.updateScanState(2);
            }
            config.isScanning = false;
        }
    }

    public static final class ScanManagerHolder {
        public ScanManagerHolder(DefaultConstructorMarker marker) {
        }

        /**
         * Double-checked creation: the unlocked test skips the lock once the instance exists, and
         * the second test inside the lock stops two racing threads from both constructing one.
         */
        public final AppConfig getInstance() {
            if (instance == null) {
                synchronized (AppConfig.class) {
                    if (instance == null) {
                        instance = new AppConfig(null);
                    }
                }
            }

            return instance;
        }
    }

    public static AppConfig getInstance() {
        return Companion.getInstance();
    }

    /**
     * Stops whichever of the three tasks are still running; null, pending or finished tasks are
     * left as they are.
     */
    public final void cancelAll() {
        cancelTask(overallTask);
        cancelTask(cacheTask);
        cancelTask(ruleTask);
    }

    public final void cancelTask(AsyncTask<?, ?, ?> task) {
        // cancel(true) also interrupts the task's worker thread if it is in the middle of running.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    /**
     * Each listener is told on the main thread that the scan started.
     */
    public void startScan() {

        // Each onScanStart is posted rather than called. When startScan runs on the main thread,
        // those calls happen after it returns, when the flags below are already reset and the
        // tasks already launched.
        for (ScanCallback callback : this.listeners) {
            final ScanCallback scanCallback = callback;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        scanCallback.onScanStart();
                    }
                });
        }

        // All flags are reset before any task starts, so a callback from the new tasks never meets
        // a stale flag or a guard left set by the previous scan.
        isScanning = true;
        overallNotified = false;
        cacheFinished = false;
        ruleFinished = false;
        overallFinished = false;
        junkRuleDone = false;
        appCacheDone = false;
        overallDone = false;


        //App cache scan
        cacheTask = new AppCacheScanTask(new AppCacheScanCallback(this));

        // Each task gets its timeout and running flag before executeOnExecutor, so both are in
        // place when it starts.
        AppCacheScanTask appCacheScanTask = this.cacheTask;
        if (appCacheScanTask != null) {
            // Set before the task starts: its onPreExecute arms the timeout with this value.
            appCacheScanTask.delaySeconds = 50;
        }

        AppCacheScanTask appCacheScanTask2 = this.cacheTask;
        if (appCacheScanTask2 != null) {
            appCacheScanTask2.running = true;
        }

        AppCacheScanTask appCacheScanTask3 = this.cacheTask;
        if (appCacheScanTask3 != null) {
            // THREAD_POOL_EXECUTOR lets the three tasks run in parallel; plain execute would queue
            // them on AsyncTask's serial executor.
            appCacheScanTask3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


        //Start Overall Scan
        overallTask = new JunkScanTask(new OverallScanCallback(this));

        JunkScanTask junkScanTask = this.overallTask;
        if (junkScanTask != null) {
            // The file walk gets 60 seconds, while the other two scans get 50.
            junkScanTask.delaySeconds = 60;
        }

        JunkScanTask junkScanTask2 = this.overallTask;
        if (junkScanTask2 != null) {
            junkScanTask2.running = true;
        }

        JunkScanTask junkScanTask3 = this.overallTask;
        if (junkScanTask3 != null) {
            junkScanTask3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        //Rule Scan
        ruleTask = new AppJunkScanTask(new JunkRuleScanCallback(this));

        AppJunkScanTask appJunkScanTask = this.ruleTask;
        if (appJunkScanTask != null) {
            appJunkScanTask.delaySeconds = 50;
        }

        AppJunkScanTask appJunkScanTask2 = this.ruleTask;
        if (appJunkScanTask2 != null) {
            appJunkScanTask2.running = true;
        }

        AppJunkScanTask appJunkScanTask3 = this.ruleTask;
        if (appJunkScanTask3 != null) {
            appJunkScanTask3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Reads all three flags from SharedPreferences and returns true only if each scan's last
     * recorded result was success; a scan never marked succeeded keeps this false.
     */
    public final boolean isAllSucceed() {
        return ((Boolean) this.appCacheSucceed.get(propertyRefs[0])).booleanValue() && ((Boolean) this.overallSucceed.get(propertyRefs[2])).booleanValue() && ((Boolean) this.junkRuleSucceed.get(propertyRefs[1])).booleanValue();
    }

    /**
     * The one way the scans reach a screen (ScanFragment registers one). The found-entry, progress,
     * path and state calls come from the scan threads.
     */
    public interface ScanCallback {
        void onScanStart();

        void onAppCacheScanned(JunkInfo info);

        void onRuleJunkScanned(JunkInfo info);

        void onJunkScanned(JunkInfo info);

        /** what: 1 app-cache scan, 2 rule scan, 3 file walk; progress 0..1. */
        void onScanProgress(int what, float progress);

        /**
         * Receives the path the file walk is currently at.
         */
        void updateScanPath(String path);

        /** The scan of this group's type has ended (state 3). */
        void updateGroupState(GarbageType type, int state);

        /** 2: all three scans ended; 6: all ended after a cancel. Sent once per scan. */
        void updateScanState(int state);
    }

    /**
     * Each setter writes with the same index that isAllSucceed uses to read its flag.
     */
    public final void setAppCacheSucceed(boolean succeed) {
        appCacheSucceed.set(propertyRefs[0], succeed);
    }

    public final void setJunkRuleSucceed(boolean succeed) {
        junkRuleSucceed.set(propertyRefs[1], succeed);
    }

    public final void setOverallSucceed(boolean succeed) {
        overallSucceed.set(propertyRefs[2], succeed);
    }

    static {
        // PrefDelegate takes its key from its own field and only checks these references for null,
        // so their names do not pick the stored entry; only their order in the array matters.
        PropertyReference1Impl cacheRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "isAppCacheScanWorkerSucceed", "isAppCacheScanWorkerSucceed()Z");
        Reflection.property1(cacheRef);
        PropertyReference1Impl ruleRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "isJunkRuleScanWorkerSucceed", "isJunkRuleScanWorkerSucceed()Z");
        Reflection.property1(ruleRef);
        PropertyReference1Impl overallRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppConfig.class), "isOverallScanWorkerSucceed", "isOverallScanWorkerSucceed()Z");
        Reflection.property1(overallRef);
        propertyRefs = new KProperty[]{cacheRef, ruleRef, overallRef};
    }
}
