package app.work;

import android.content.Context;

/**
 * Wraps the enqueue so it can be posted and run later. forceRescan is passed through unchanged.
 */
public final class ScanStarter implements Runnable {

    public final Context context;
    public final boolean forceRescan;

    public ScanStarter(Context context, boolean forceRescan) {
        this.context = context;
        this.forceRescan = forceRescan;
    }

    @Override
    public final void run() {
        WorkScheduler.INSTANCE.enqueueScans(context, forceRescan);
    }
}
