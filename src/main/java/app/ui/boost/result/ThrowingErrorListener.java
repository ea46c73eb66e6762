/*
 * A single shared Lottie failure listener: the private constructor leaves INSTANCE as its only
 * instance, and each failure goes to ThrowableHandler.INSTANCE.call.
 */
package app.ui.boost.result;

import app.channel.ThrowableHandler;

import com.airbnb.lottie.LottieListener;

/**
 * Passes each error to ThrowableHandler.
 */
public final class ThrowingErrorListener implements LottieListener<Throwable> {
    public static final ThrowingErrorListener INSTANCE = new ThrowingErrorListener();

    private ThrowingErrorListener() { }

    @Override
    public final void onResult(Throwable error) {
        ThrowableHandler.INSTANCE.call(error);
    }
}
