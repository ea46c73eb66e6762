package app.ui.boost.result;

import app.channel.ThrowableHandler;

import com.airbnb.lottie.LottieListener;

/**
 * Passes each error to ThrowableHandler; a non-Throwable argument fails the cast.
 */
public final class ThrowingErrorListener implements LottieListener {
    public static final ThrowingErrorListener INSTANCE = new ThrowingErrorListener();

    private ThrowingErrorListener() { }

    @Override
    public final void onResult(Object error) {
        ThrowableHandler.INSTANCE.call((Throwable)(error));
    }
}
