package app.clean;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.clean.scan.ui.ScanFragment;
import app.junk.scan.AppCacheScanTask;
import app.junk.scan.AppJunkScanTask;
import app.junk.scan.JunkScanTask;
import app.prefs.PrefDelegate;

import l.t.c.DefaultConstructorMarker;
import l.t.c.Reflection;
import l.t.c.k_2;
import l.w.KProperty;

import snap.clean.boost.fast.security.master.database.room.JunkInfo;

/**
 * Singleton coordinating three parallel scans: app cache, overall, and junk rule.
 */
public final class AppConfig {

    public static final ScanManagerHolder Companion = new ScanManagerHolder(null);
    public static final KProperty[] propertyRefs;
    public static AppConfig instance;

    /**
     * Iteration uses a snapshot, so listeners can change during callbacks without
     * ConcurrentModificationException. Every entry is cast to ScanFragment, so only ScanFragment
     * instances may be registered.
     */
    public final CopyOnWriteArrayList<ScanCallback> listeners;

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
    public boolean isScanning;

    public volatile boolean overallNotified;

    public boolean cacheFinished;
    public boolean overallFinished;
    public boolean ruleFinished;

    public boolean overallDone;
    public boolean junkRuleDone;
    public boolean appCacheDone;

    /**
     * Each delegate defaults to false, so get() returns a Boolean and the casts in isAllSucceed
     * hold.
     */
    public final PrefDelegate appCacheSucceed;
    public final PrefDelegate junkRuleSucceed;
    public final PrefDelegate overallSucceed;

    /**
     * Matches the no-arg constructor; the marker is ignored.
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

    public static final void setCacheFinished(AppConfig config, boolean finished) {
        config.cacheFinished = finished;
    }

    public static final void setRuleFinished(AppConfig config, boolean finished) {
        config.ruleFinished = finished;
    }

    public static final void setOverallFinished(AppConfig config, boolean finished) {
        config.overallFinished = finished;
    }

    /**
     * Fires once per scan, only after all three finished flags are set. The volatile flag blocks
     * repeat notifications when several callbacks arrive late.
     */
    public static final void notifyOverallDone(AppConfig config) {
        if (config.overallFinished && config.cacheFinished && config.ruleFinished && !config.overallNotified) {
            config.overallNotified = true;
            for (AppConfig.ScanCallback callback : config.listeners) {
                ScanCallback scanCallback = callback;
                ScanFragment fragment = (ScanFragment) scanCallback;
                Log.d("isAllScanCancel", fragment.scanState.toString());
                // Moves every listener to state 6.
                fragment.updateScanState(fragment.scanState, 6);
            }
            config.isScanning = false;
        }
    }

    /**
     * Unlike notifyOverallDone, nothing stops this from firing again on later calls while all
     * three flags stay true.
     */
    public static final void notifyAllDone(AppConfig config) {
        if (config.appCacheDone && config.junkRuleDone && config.overallDone) {
            for (AppConfig.ScanCallback callback : config.listeners) {
                ScanFragment scanFragment = (ScanFragment) callback;
                scanFragment.updateScanState(scanFragment.scanState, 2);
            }
            config.isScanning = false;
        }
    }

    public static final class ScanManagerHolder {
        public ScanManagerHolder(DefaultConstructorMarker marker) {
        }

        public final AppConfig getInstance() {
            if (instance == null) {
                // Double-checked creation that shares the AppConfig.class lock with the other
                // singletons.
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

    public final void cancelAll() {
        cancelTask(overallTask);
        cancelTask(cacheTask);
        cancelTask(ruleTask);
    }

    /**
     * Only running tasks are cancelled, with interruption; pending or finished tasks are left as
     * they are. Flags are not reset.
     */
    public final void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    /**
     * Fragments with no attached activity are not told the scan started.
     */
    public void startScan() {

        for (ScanCallback callback : this.listeners) {
            final ScanFragment scanFragment = (ScanFragment) callback;
            if (scanFragment.getActivity() != null) {
                scanFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scanFragment.onScanStarted();
                    }
                });
            }
        }

        // Flags are reset before any task starts, so a task that finishes quickly cannot have its
        // finished flag wiped afterwards.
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

        AppCacheScanTask appCacheScanTask = this.cacheTask;
        if (appCacheScanTask != null) {
            // THREAD_POOL_EXECUTOR lets the three scans run at the same time instead of one after
            // another.
            appCacheScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        AppCacheScanTask appCacheScanTask2 = this.cacheTask;
        if (appCacheScanTask2 != null) {
            appCacheScanTask2.running = true;
        }

        AppCacheScanTask appCacheScanTask3 = this.cacheTask;
        if (appCacheScanTask3 != null) {
            appCacheScanTask3.delaySeconds = 50;
        }


        //Start Overall Scan
        overallTask = new JunkScanTask(new OverallScanCallback(this));

        JunkScanTask junkScanTask = this.overallTask;
        if (junkScanTask != null) {
            junkScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        JunkScanTask junkScanTask2 = this.overallTask;
        if (junkScanTask2 != null) {
            junkScanTask2.running = true;
        }

        JunkScanTask junkScanTask3 = this.overallTask;
        if (junkScanTask3 != null) {
            junkScanTask3.delaySeconds = 60;
        }

        //Rule Scan
        ruleTask = new AppJunkScanTask(new JunkRuleScanCallback(this));

        AppJunkScanTask appJunkScanTask = this.ruleTask;
        if (appJunkScanTask != null) {
            appJunkScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        AppJunkScanTask appJunkScanTask2 = this.ruleTask;
        if (appJunkScanTask2 != null) {
            appJunkScanTask2.running = true;
        }

        AppJunkScanTask appJunkScanTask3 = this.ruleTask;
        if (appJunkScanTask3 != null) {
            appJunkScanTask3.delaySeconds = 50;
        }
    }

    /**
     * Index order must match the static block: 0 is cache, 1 is rule, 2 is overall.
     */
    public final boolean isAllSucceed() {
        return ((Boolean) this.appCacheSucceed.get(propertyRefs[0])).booleanValue() && ((Boolean) this.overallSucceed.get(propertyRefs[2])).booleanValue() && ((Boolean) this.junkRuleSucceed.get(propertyRefs[1])).booleanValue();
    }

    public interface ScanCallback {
    }

    static {
        k_2 cacheRef = new k_2(Reflection.a(AppConfig.class), "isAppCacheScanWorkerSucceed", "isAppCacheScanWorkerSucceed()Z");
        Reflection.a.a(cacheRef);
        k_2 ruleRef = new k_2(Reflection.a(AppConfig.class), "isJunkRuleScanWorkerSucceed", "isJunkRuleScanWorkerSucceed()Z");
        Reflection.a.a(ruleRef);
        k_2 overallRef = new k_2(Reflection.a(AppConfig.class), "isOverallScanWorkerSucceed", "isOverallScanWorkerSucceed()Z");
        Reflection.a.a(overallRef);
        // Array order sets the indexes that isAllSucceed relies on.
        propertyRefs = new KProperty[]{cacheRef, ruleRef, overallRef};
    }
}
