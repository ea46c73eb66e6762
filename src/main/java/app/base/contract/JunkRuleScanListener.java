package app.base.contract;

/**
 * The rule-scan observer that AppConfig hands to AppJunkScanTask (JunkRuleScanCallback).
 */
public interface JunkRuleScanListener extends JunkRuleScanObserver {
}
