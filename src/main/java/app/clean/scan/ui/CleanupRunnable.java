package app.clean.scan.ui;

import app.channel.AppContext;
import app.clean.AppConfig;
import app.junk.manager.JunkManager;

/**
 * Clears the stored junk and starts a fresh scan. The step argument is ignored.
 */
public class CleanupRunnable implements Runnable {

    public CleanupRunnable(rx.functions.Action1<?> step) {
    }

    @Override
    public void run() {
        android.content.Context appContext = AppContext.appContext;
        JunkManager.getInstance(appContext).clearJunk();
        AppConfig.getInstance().startScan();
    }
}
