/*
 * Implements an app-wide event bus on RxJava 1. post wraps an int code in an Event, pushes it
 * through one serialized PublishSubject and counts it, and eventsOf returns a stream filtered to
 * chosen codes. SchedulerTransformer, applied through compose, moves delivery onto a scheduler and
 * logs each arrival's delay. Because a PublishSubject emits only to current subscribers, an event
 * posted before a subscription is never replayed.
 */
package app.channel;

import android.os.SystemClock;
import android.util.Log;
import android.util.SparseIntArray;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * app 内全局的消息总线.
 */
public class RxBus {

    public static final Action1<Event> sendLogger;
    public static final Action1<Event> receiveLogger;

    public Observable<Event> eventsOf(final int... what) {
        // sendLogger sits before the filter, so every subscribed stream logs every event,
        // including events its codes reject.
        return INSTANCE.subject.doOnNext(sendLogger).filter(new Func1<Event, Boolean>() {
            @Override
            public Boolean call(Event event) {
                boolean found = false;
                // For example, eventsOf(1, 2) passes events whose what is 1 or 2, and with no
                // codes nothing matches.
                for (int i : what) {
                    if (event.what == i) {
                        found = true;
                        break;
                    }
                }
                return found;
            }
        });
    }

    public void post(int what) {
        Event event = new Event(what);
        // Delivery happens synchronously on the posting thread unless a subscriber switched
        // schedulers, and counting follows delivery.
        subject.onNext(event);
        countEvent(event);
    }

    /**
     * SerializedSubject serializes onNext calls from several threads, so subscribers never receive
     * overlapping emissions.
     */
    public final Subject<Event, Event> subject = new SerializedSubject<>(PublishSubject.create());

    public SparseIntArray eventCounts;
    public volatile int eventCounter;
    public final synchronized void countEvent(Event event) {
        if (eventCounts == null) {
            eventCounts = new SparseIntArray();
        }
        eventCounts.put(event.what, eventCounts.get(event.what) + 1);
        // The post-increment logs on counter values 0, 10 and 20, that is on the 1st, 11th and
        // 21st events, each time dumping the per-code totals.
        if (eventCounter++ % 10 == 0) {
            Log.d("RxBus", "RxBus events");
            for (int i = 0, size = eventCounts.size(); i < size; i++) {
                Log.d("RxBus", "  key=" + eventCounts.keyAt(i) + ", count=" + eventCounts.valueAt(i));
            }
        }
    }

    public static final RxBus INSTANCE = new RxBus();

    public static class Event {
        public int what;
        public int arg1;
        public int arg2;
        public Object obj1;
        public Object obj2;

        public final long createdTime;

        public Event(int what) {
            this.what = what;
            this.arg1 = this.arg2 = 0;
            this.obj1 = this.obj2 = null;
            // The receive logger and MainThreadCheckAction subtract this uptime stamp to get the
            // delivery delay.
            this.createdTime = SystemClock.uptimeMillis();
        }

        @Override
        public String toString() {
            return "Event{" +
                    "what=" + what +
                    ", arg1=" + arg1 +
                    ", arg2=" + arg2 +
                    ", obj1=" + obj1 +
                    ", obj2=" + obj2 +
                    ", ctime=" + createdTime +
                    '}';
        }
    }

    public static final SchedulerTransformer mainThreadTransformer = new SchedulerTransformer(AndroidSchedulers.mainThread());

    public static class SchedulerTransformer implements Observable.Transformer<Event, Event> {
        public final Scheduler scheduler;

        public SchedulerTransformer(Scheduler scheduler) {
            this.scheduler = scheduler;
        }

        @Override
        public Observable<Event> call(Observable<Event> tObservable) {
            // observeOn comes first, so the check and receive logging run on the target scheduler.
            return
                    tObservable
                            .observeOn(scheduler)
                            .doOnNext(new MainThreadCheckAction(this))
                            .doOnNext(receiveLogger);
        }
    }

    static {
        // Reading the field initializes RxSchedulers.
        Scheduler defaultScheduler = RxSchedulers.ioScheduler;
        // These loggers are assigned after INSTANCE and mainThreadTransformer are built, which
        // works because they are read only once a stream is assembled or an event passes.
        sendLogger = new Action1<Event>() {
            @Override
            public void call(Event event) {
                Log.d("RxBus", "send, event=" + event.toString());
            }
        };
        receiveLogger = new Action1<Event>() {
            @Override
            public void call(Event event) {
                long ct = SystemClock.uptimeMillis() - event.createdTime;
                Log.d("RxBus", "receive, event=" + event.toString() + ", delay=" + ct);
            }
        };
    }
    
}
