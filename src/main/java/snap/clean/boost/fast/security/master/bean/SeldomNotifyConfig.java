package snap.clean.boost.fast.security.master.bean;

/**
 * The seldom-used-apps notification settings, read as JSON from the remote config key
 * seldom_app_notify_config. The show limits are in MiB of unused apps in total: the first
 * notification needs more than firstShowLimit, later ones more than otherShowLimit.
 * enterAppManagerInterval counts 5-minute steps since the app manager was last opened.
 */
public class SeldomNotifyConfig {

    private long firstShowLimit;
    private long otherShowLimit;
    private long enterAppManagerInterval;

    /**
     * Values are kept as given; no range is checked.
     */
    public SeldomNotifyConfig(long firstShowLimit, long otherShowLimit, long enterAppManagerInterval) {
        this.firstShowLimit = firstShowLimit;
        this.otherShowLimit = otherShowLimit;
        this.enterAppManagerInterval = enterAppManagerInterval;
    }

    /**
     * Used when the remote value is missing or unreadable: 100 MiB, then 200 MiB, and 24 hours.
     */
    public static SeldomNotifyConfig getDefault() {
        // 288 steps of 5 minutes make 1440 minutes, which is 24 hours.
        return new SeldomNotifyConfig(100, 200, 288);
    }

    public long getFirstShowLimit() {
        return firstShowLimit;
    }

    public long getOtherShowLimit() {
        return otherShowLimit;
    }

    public long getEnterAppManagerInterval() {
        return enterAppManagerInterval;
    }
}
