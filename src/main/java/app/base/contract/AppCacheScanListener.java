package app.base.contract;

/**
 * The app-cache scan observer that AppConfig hands to AppCacheScanTask (AppCacheScanCallback).
 */
public interface AppCacheScanListener extends AppCacheScanObserver {
}
