/*
 * Relays the file-walk scan's events to AppConfig's listeners: the current path, each found entry,
 * and progress as kind 3. The no-argument finish sets overallFinished and checks
 * notifyOverallDone. The finish with lists and the timeout set overallDone and check notifyAllDone
 * instead.
 */
package app.clean;

import java.util.List;

import app.base.contract.OverallScanListener;

import snap.clean.boost.fast.security.master.database.room.JunkInfo;

public final class OverallScanCallback implements OverallScanListener {

    public final AppConfig config;

    public OverallScanCallback(AppConfig appConfig) {
        this.config = appConfig;
    }

    /**
     * Sets only the finished flag, so if this is the last of the three scans, the state sent from
     * this path is 6.
     */
    public void onOverallFinished() {
        AppConfig.setOverallFinished(this.config, true);
        AppConfig.notifyOverallDone(this.config);
    }

    public void onOverallStart() {
    }

    public void onOverallFileScanning(String path) {
        for (AppConfig.ScanCallback callback : this.config.listeners) {
            callback.updateScanPath(path);
        }
    }

    public void onOverallFileFound(JunkInfo junkInfo) {
        for (AppConfig.ScanCallback callback : this.config.listeners) {
            callback.onJunkScanned(junkInfo);
        }
    }

    /**
     * The walk ended (each entry already went out through onOverallFileFound): this scan counts as
     * done and succeeded.
     */
    public void onOverallFinished(List<JunkInfo> apkJunks, List<JunkInfo> logJunks, List<JunkInfo> tempJunks, List<JunkInfo> bigFileJunks) {
        config.overallDone = true;
        AppConfig.setOverallFinished(this.config, true);
        // Persisted, so isAllSucceed can report it after the scan.
        config.setOverallSucceed(true);
        AppConfig.notifyAllDone(this.config);
    }

    /**
     * Like the other scans' timeout: everything stops and this scan counts as done.
     */
    public void onOverallTimeout() {
        // Only overallDone is set, not overallFinished, so the notifyOverallDone path cannot
        // complete for this scan after a timeout.
        config.cancelAll();
        config.overallDone = true;
        AppConfig.notifyAllDone(this.config);
    }

    public void onOverallProgress(float progress) {
        for (AppConfig.ScanCallback callback : this.config.listeners) {
            callback.onScanProgress(3, progress);
        }
    }
}
