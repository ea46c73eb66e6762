package app.base.contract;

/**
 * What AppCacheScanTask tells its owner: the app-cache scan has ended (cancelled).
 */
public interface AppCacheScanObserver {
    /**
     * The only end signal, so a finished and a cancelled scan look the same to the owner.
     */
    void onFinished();
}
