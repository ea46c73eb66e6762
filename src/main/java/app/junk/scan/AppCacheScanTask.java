package app.junk.scan;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import app.base.contract.AppCacheScanObserver;
import app.clean.AppCacheScanCallback;
import app.clean.AppConfig;
import app.clean.ScanListener;
import app.clean.scan.ui.ScanFragment;

import snap.clean.boost.fast.security.master.database.room.GarbageType;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;

/**
 * App-cache stage. The background work only reports progress 1.0; the stage state lives in the
 * scanner's shared config and changes in the lifecycle callbacks.
 */
public class AppCacheScanTask extends DelayedTask<Void, Void, Void> {
    public AppCacheScanObserver scanner;
    /**
     * Each callback forwards to every listener on the scanner's config. scanner must be an
     * AppCacheScanCallback or the casts throw ClassCastException.
     */
    public ScanListener callback = new ScanListener() {

        @Override
        public void onProgress(float progress) {
            Iterator listeners=((AppCacheScanCallback)scanner).config.listeners.iterator();
            while(listeners.hasNext()){
                // Stage index 1 is passed with the progress to each fragment.
                ScanFragment.updateProgress(((AppConfig.ScanCallback)listeners.next()).fragment,1,progress);
            }
        }

        @Override
        public void onJunkFound(JunkInfo info) {
            AppConfig config=(AppConfig)((AppCacheScanCallback)scanner).config;
            if (info == null) {
                Intrinsics.throwParameterIsNullException("junkInfo");
                throw null;
            }
            Iterator listeners=config.listeners.iterator();
            while(listeners.hasNext()){
                ((AppConfig.ScanCallback)listeners.next()).onJunkFound(info);
            }
        }

        @Override
        public void onStatus(String folderPath) {
            if (folderPath == null) {
                Intrinsics.throwParameterIsNullException("path");
                throw null;
            }
            Iterator listeners=((AppCacheScanCallback)scanner).config.listeners.iterator();
            while(listeners.hasNext()){
                ScanFragment.updateScanPath(((AppConfig.ScanCallback)listeners.next()).fragment,folderPath);
            }
        }
    };

    public AppCacheScanTask(AppCacheScanObserver scanner) {
        this.scanner = scanner;
    }

    /**
     * Stopping cancels all work and marks the stage done before notifying, so listeners see the
     * final state.
     */
    @Override
    public void onStop() {
        ((AppCacheScanCallback)scanner).config.cancelAll();
        ((AppCacheScanCallback)scanner).config.junkRuleDone = true;
        AppConfig.notifyAllDone(((AppCacheScanCallback)scanner).config);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Void doInBackground(Void... params) {
        ((AppCacheScanCallback)scanner).config.junkRuleDone = false;
        // When already cancelled, onFinished runs here; onCancelled also calls it.
        if (isCancelled()) {
            ((AppCacheScanCallback)scanner).onFinished();
        } else if (this.callback != null) {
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
        // The done and succeeded flags are set before notifyAllDone, so listeners see the final
        // state when notified.
        super.finish(result);
        AppConfig config = ((AppCacheScanCallback)this.scanner).config;
        config.junkRuleDone = true;
        AppConfig.setCacheFinished(config, true);
        // Each fragment marks its app-cache group with state 3 and persists success under
        // "app_cache_scan_worker_if_succeed".
        for (AppConfig.ScanCallback scanCallback : ((AppCacheScanCallback) this.scanner).config.listeners ) {
            ((ScanFragment)scanCallback.fragment).updateGroupState(
                    ((ScanFragment)scanCallback.fragment).findGroup(GarbageType.TYPE_APP_CACHE, ((ScanFragment)scanCallback.fragment).junkGroups.appCacheGroup),
                    3);

            ((ScanFragment)scanCallback.fragment).preferences.edit().putBoolean("app_cache_scan_worker_if_succeed", true).apply();
        }
        config.setAppCacheSucceed(true);
        AppConfig.notifyAllDone(config);
    }

    @Override
    public void onProgressUpdate(Void[] values) {
        super.onProgressUpdate(values);
    }
}
