/*
 * Rx error callback shared through a singleton that sends the throwable's message and the
 * throwable itself to the event tracker.
 */
package app.referrer;

import app.stats.EventTracker;

import rx.functions.Action1;

public final class ErrorLogger<T> implements Action1 {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    public void call(Object obj) {
        // The argument must be a Throwable; anything else throws ClassCastException before
        // anything is reported.
        Throwable th = (Throwable) obj;
        EventTracker.reportError(th.getMessage(), th);
        throw null;
    }
}
