/*
 * A singleton RxJava error action that forwards every throwable it receives to
 * AppUtil.reportException, for use wherever an Action1<Throwable> is expected.
 */
package app.channel;

import rx.functions.Action1;

import snap.clean.boost.fast.security.master.util.AppUtil;

public final class ThrowableHandler implements Action1<Throwable> {

    public static final ThrowableHandler INSTANCE = new ThrowableHandler();

    private ThrowableHandler() {
    }

    @Override
    public final void call(Throwable throwable) {
        AppUtil.reportException(throwable);
    }

}
