package app.base.contract;

/**
 * The file-walk callback that AppConfig hands to JunkScanTask (OverallScanCallback).
 */
public interface OverallScanListener extends JunkScanCallback {
}
