/*
 * Holds shared RxJava schedulers and a background executor, created once when the class is first
 * used.
 */
package app.channel;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.internal.util.RxThreadFactory;
import rx.plugins.RxJavaSchedulersHook;
import rx.schedulers.Schedulers;

public class RxSchedulers {
    public static final Scheduler ioScheduler;
    public static Executor ioTaskExecutors;

    static {
        new Handler(Looper.getMainLooper());
        // Uses RxJava's IO scheduler design, with threads named from the RxDB- prefix.
        ioScheduler = RxJavaSchedulersHook.createIoScheduler(new RxThreadFactory("RxDB-"));

        RxJavaSchedulersHook.createIoScheduler(new RxThreadFactory("RxNet-"));

        // A single-thread executor runs submitted tasks one at a time, in submission order.
        ioTaskExecutors = Executors.newSingleThreadExecutor();
        Schedulers.from(ioTaskExecutors);
    }
}
