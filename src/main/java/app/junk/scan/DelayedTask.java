package app.junk.scan;

import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

/**
 * 开始执行后计时，超时时若任务仍在运行则回调 onTimeout() 的异步任务。
 */
public abstract class DelayedTask<V, V1, V2> extends AsyncTask<Void, Void, Void> {

    /**
     * delaySeconds is read in onPreExecute, so changing it takes effect only before execute().
     */
    public static final Long TIMEOUT_SECONDS = 60L;
    public boolean running = false;
    public long delaySeconds;

    public DelayedTask() {
        running = false;
        delaySeconds = TIMEOUT_SECONDS;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        running = true;
        // The timer fires once on an RxJava scheduler thread, so onTimeout runs off the main thread.
        // The subscription is never disposed.
        Observable.timer(delaySeconds, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // running is cleared only by onCancelled() and finish(), so a task that
                        // has ended but skipped both still times out.
                        if (running) {
                            onTimeout();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public void onTimeout() {
        onStop();
    }

    /**
     * What a task does when its time is up (onTimeout's default); nothing unless overridden.
     */
    public void onStop() {
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        running = false;
    }

    public void finish(Void result) {
        super.onPostExecute(result);
        running = false;
    }
}
