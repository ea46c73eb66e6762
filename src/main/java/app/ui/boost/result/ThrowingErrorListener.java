package app.ui.boost.result;

import common.util.track.EventTracker;

import g.b.a.h_2;

/**
 * Passes each error to EventTracker.rethrow; a non-Throwable argument fails the cast.
 */
public final class ThrowingErrorListener implements h_2 {
    public static final ThrowingErrorListener INSTANCE = new ThrowingErrorListener();

    private ThrowingErrorListener() { }

    @Override
    public final void a(Object error) {
        EventTracker.rethrow((Throwable)(error));
    }
}
