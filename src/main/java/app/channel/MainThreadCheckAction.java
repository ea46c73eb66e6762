/*
 * Runs as a doOnNext step of RxBus.SchedulerTransformer after the scheduler hop, working out each
 * event's age from createdTime and comparing the current looper with the main looper.
 */
package app.channel;

import android.os.Looper;
import android.os.SystemClock;

import rx.functions.Action1;

/**
 * 主要用于检查回调的执行线程是否在主线程
 */
public class MainThreadCheckAction implements Action1<RxBus.Event> {
    @Override
    public void call(RxBus.Event event) {
        long ctime = SystemClock.uptimeMillis() - event.createdTime;
        if (Looper.myLooper() != Looper.getMainLooper() || ctime <= 1000L) {
            Looper.myLooper();
            Looper.getMainLooper();
        }
    }

    public MainThreadCheckAction(RxBus.SchedulerTransformer transformer) {
    }
}
