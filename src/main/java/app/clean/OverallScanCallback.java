package app.clean;

import app.base.contract.OverallScanListener;
import app.clean.scan.ui.ScanFragment;

/**
 * Marks the overall scan finished and forwards its progress with source id 3.
 */
public final class OverallScanCallback implements OverallScanListener {

    public final AppConfig config;

    public OverallScanCallback(AppConfig appConfig) {
        this.config = appConfig;
    }

    public void onOverallFinished() {
        // The flag must be set before notifyOverallDone, or this scan's own completion is missed.
        AppConfig.setOverallFinished(this.config, true);
        AppConfig.notifyOverallDone(this.config);
    }

    public void onOverallProgress(float progress) {
        for (AppConfig.ScanCallback callback : this.config.listeners) {
            ScanFragment.onScanProgress((ScanFragment) callback, 3, progress);
        }
    }
}
