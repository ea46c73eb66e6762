package app.clean.scan.ui;

import app.core.AppConfig;
import app.storage.cache.CacheManager;
import app.util.AppContext;

/**
 * Clears the cache and resets the global scan config. The step argument is ignored.
 */
public class CleanupRunnable implements Runnable {

    public CleanupRunnable(ScanFragment.Step step) {
    }

    @Override
    public void run() {
        AppContext appContext = AppContext.instance;
        CacheManager.get(appContext).clear();
        AppConfig.getInstance().reset();
    }
}
