package app.base.contract;

import snap.clean.boost.fast.security.master.database.room.JunkInfo;

/**
 * What AppJunkScanTask tells its owner: progress (0..1), each entry found, and the end of the scan.
 */
public interface JunkRuleScanObserver {
    /**
     * A fraction from 0 to 1, not a percentage.
     */
    void onRuleProgress(float progress);

    void onRuleJunkFound(JunkInfo junkInfo);

    void onRuleScanFinished();
}
