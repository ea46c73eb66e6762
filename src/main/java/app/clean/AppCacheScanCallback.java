/*
 * Forwards the app-cache scan's end to AppConfig: it marks that scan finished, then checks whether
 * all three scans have finished.
 */
package app.clean;

import app.base.contract.AppCacheScanListener;

public final class AppCacheScanCallback implements AppCacheScanListener {
    public final AppConfig config;

    public AppCacheScanCallback(AppConfig appConfig) {
        this.config = appConfig;
    }

    public void onFinished() {
        AppConfig.setCacheFinished(this.config, true);
        AppConfig.notifyOverallDone(this.config);
    }
}
