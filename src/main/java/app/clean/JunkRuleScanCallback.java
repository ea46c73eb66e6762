/*
 * Relays the rule scan's entries and progress (as kind 2) to AppConfig's listeners. When the scan
 * ends, it marks the rule scan finished and checks whether all three scans are done.
 */
package app.clean;

import app.base.contract.JunkRuleScanListener;

import kotlin.jvm.internal.Intrinsics;

import snap.clean.boost.fast.security.master.database.room.JunkInfo;

public final class JunkRuleScanCallback implements JunkRuleScanListener {
    public final AppConfig config;

    public JunkRuleScanCallback(AppConfig appConfig) {
        this.config = appConfig;
    }

    public void onRuleJunkFound(JunkInfo junkInfo) {
        if (junkInfo != null) {
            for (AppConfig.ScanCallback callback : this.config.listeners) {
                callback.onRuleJunkScanned(junkInfo);
            }
        } else {
            // A null entry throws here instead of reaching the listeners.
            Intrinsics.checkNotNullParameter(junkInfo, "junkInfo");
            throw null;
        }
    }

    public void onRuleProgress(float progress) {
        for (AppConfig.ScanCallback callback : this.config.listeners) {
            callback.onScanProgress(2, progress);
        }
    }

    public void onRuleScanFinished() {
        AppConfig.setRuleFinished(this.config, true);
        AppConfig.notifyOverallDone(this.config);
    }
}
