/*
 * Runs the app-cache stage of a junk scan and relays its events to every listener registered in
 * the scanner's shared AppConfig. doInBackground clears appCacheDone and calls loadJunkInfo
 * without system apps, sending progress, found entries and current folders through callback. The
 * list it returns is not kept, so listeners see results only through those events. onPostExecute
 * and onStop set appCacheDone and call AppConfig.notifyAllDone, while a cancel calls the scanner's
 * onFinished. scanner has to be an AppCacheScanCallback, because every use casts it.
 */
package app.junk.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.base.contract.AppCacheScanObserver;
import app.clean.AppCacheScanCallback;
import app.clean.AppConfig;
import app.clean.ScanListener;
import app.clean.context.AppContextHolder;
import app.channel.FileUtils;

import snap.clean.boost.fast.security.master.database.room.GarbageType;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;

/**
 * App-cache stage. The background work runs loadJunkInfo; the stage state lives in the
 * scanner's shared config and changes in the lifecycle callbacks.
 */
public class AppCacheScanTask extends DelayedTask<Void, Void, Void> {
    public AppCacheScanObserver scanner;
    /**
     * Bridges loadJunkInfo's events to the config's listener list; each handler walks
     * config.listeners at the moment of the event.
     */
    public ScanListener callback = new ScanListener() {

        @Override
        public void onProgress(float progress) {
            // Progress runs from 0 to 1 as loadJunkInfo moves through the installed apps.
            Iterator listeners=((AppCacheScanCallback)scanner).config.listeners.iterator();
            while(listeners.hasNext()){
                ((AppConfig.ScanCallback)listeners.next()).onScanProgress(1,progress);
            }
        }

        @Override
        public void onJunkFound(JunkInfo info) {
            AppConfig config=((AppCacheScanCallback)scanner).config;
            // A null entry throws through Intrinsics.checkNotNullParameter before any listener
            // sees it.
            if (info == null) {
                Intrinsics.checkNotNullParameter(info, "junkInfo");
                throw null;
            }
            Iterator listeners=config.listeners.iterator();
            while(listeners.hasNext()){
                ((AppConfig.ScanCallback)listeners.next()).onAppCacheScanned(info);
            }
        }

        @Override
        public void onStatus(String folderPath) {
            // A null path throws in the same way, so listeners never get a null scan path.
            if (folderPath == null) {
                Intrinsics.checkNotNullParameter(folderPath, "path");
                throw null;
            }
            Iterator listeners=((AppCacheScanCallback)scanner).config.listeners.iterator();
            while(listeners.hasNext()){
                ((AppConfig.ScanCallback)listeners.next()).updateScanPath(folderPath);
            }
        }
    };

    public AppCacheScanTask(AppCacheScanObserver scanner) {
        this.scanner = scanner;
    }

    /**
     * Stopping calls config.cancelAll, marks this stage done and notifies, so the stage ends even
     * though onPostExecute never runs.
     */
    @Override
    public void onStop() {
        ((AppCacheScanCallback)scanner).config.cancelAll();
        ((AppCacheScanCallback)scanner).config.appCacheDone = true;
        AppConfig.notifyAllDone(((AppCacheScanCallback)scanner).config);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Void doInBackground(Void... params) {
        ((AppCacheScanCallback)scanner).config.appCacheDone = false;
        // A task cancelled before it starts skips the walk and reports its end at once through
        // onFinished.
        if (isCancelled()) {
            ((AppCacheScanCallback)scanner).onFinished();
        } else if (this.callback != null) {
            loadJunkInfo(false, this.callback, this);
            // Sends 1.0 after the walk, so listeners reach full progress even when the loop
            // stopped early on cancel or there were no apps.
            this.callback.onProgress(1.0f);
        }
        return null;
    }

    @Override
    public void onCancelled(Void result) {
        super.onCancelled(result);
        if (this.scanner != null) {
            ((AppCacheScanCallback)this.scanner).onFinished();
        }
    }

    @Override
    public void onPostExecute(Void result) {
        super.finish(result);
        // The done flag, the cache-finished flag, the group states and the success flag are all
        // set before notifyAllDone runs, so it sees this stage as finished.
        AppConfig config = ((AppCacheScanCallback)this.scanner).config;
        config.appCacheDone = true;
        AppConfig.setCacheFinished(config, true);
        // Each listener marks its app-cache group with state 3; success is persisted under
        // "app_cache_scan_worker_if_succeed".
        for (AppConfig.ScanCallback scanCallback : ((AppCacheScanCallback) this.scanner).config.listeners ) {
            scanCallback.updateGroupState(
                    GarbageType.TYPE_APP_CACHE,
                    3);

        }
        config.setAppCacheSucceed(true);
        AppConfig.notifyAllDone(config);
    }

    /**
     * The app-cache scan's core, also run without a screen by AppCacheScanWorker: each installed
     * app's cache folder in external storage (Android/data/<package>/cache) that holds bytes becomes
     * one TYPE_APP_CACHE entry named after the app, with the folder as its child. System apps only
     * when withSystemApps. A listener gets each folder's path, each entry and the progress; a
     * cancelled task ends the walk.
     */
    public static List<JunkInfo> loadJunkInfo(boolean withSystemApps, ScanListener listener, AsyncTask<?, ?, ?> task) {
        List<JunkInfo> result = new ArrayList<>();
        Context context = AppContextHolder.appContext;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        // Cache folders are looked up as <external storage>/Android/data/<package>/cache.
        File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
        // Cancellation is checked before each app; a null task never stops the loop early.
        for (int i = 0; i < apps.size() && (task == null || !task.isCancelled()); i++) {
            ApplicationInfo app = apps.get(i);
            File cacheDir = new File(new File(dataDir, app.packageName), "cache");
            // An app with FLAG_SYSTEM set is a system app, and with withSystemApps false it is
            // skipped.
            if ((withSystemApps || (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) && cacheDir.exists()) {
                if (listener != null) {
                    listener.onStatus(cacheDir.getAbsolutePath());
                }
                // A folder that exists but holds 0 bytes produces no entry, although its path was
                // already reported through onStatus.
                long size = FileUtils.getFolderSize(cacheDir);
                if (size > 0) {
                    JunkInfo folder = new JunkInfo();
                    folder.setCheck(true);
                    folder.setPath(cacheDir.getAbsolutePath());
                    folder.setJunkSize(size);
                    folder.setJunkType(GarbageType.TYPE_APP_CACHE);
                    folder.setPackageName(app.packageName);
                    folder.setJunkName(app.loadLabel(pm).toString());
                    // Entries have two levels: appJunk is the top entry for the app and folder is
                    // its only child. Both carry the same size, so a 2048-byte cache folder gives
                    // a 2048-byte parent.
                    JunkInfo appJunk = new JunkInfo();
                    appJunk.setCheck(true);
                    appJunk.setChild(false);
                    appJunk.setJunkType(GarbageType.TYPE_APP_CACHE);
                    appJunk.setPackageName(app.packageName);
                    appJunk.setJunkName(folder.getJunkName());
                    appJunk.addChild(folder);
                    appJunk.setJunkSize(size);
                    result.add(appJunk);
                    if (listener != null) {
                        listener.onJunkFound(appJunk);
                    }
                }
            }
            if (listener != null) {
                // Progress is reported for every app, whether skipped or not; with 4 apps it goes
                // 0.25, 0.5, 0.75 and 1.0.
                listener.onProgress((i + 1f) / apps.size());
            }
        }
        return result;
    }

    @Override
    public void onProgressUpdate(Void[] values) {
        super.onProgressUpdate(values);
    }
}
