package app.work;

import android.content.Context;

/**
 * Wraps the enqueue so it can be posted and run later. requiresCharging is passed through unchanged.
 */
public final class ScanStarter implements Runnable {

    public final Context context;
    public final boolean requiresCharging;

    public ScanStarter(Context context, boolean requiresCharging) {
        this.context = context;
        this.requiresCharging = requiresCharging;
    }

    @Override
    public final void run() {
        WorkScheduler.INSTANCE.enqueueScans(context, requiresCharging);
    }
}
