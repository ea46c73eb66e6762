/*
 * Rx error action that prints the throwable's stack trace; the holder passed to the constructor is
 * ignored.
 */
package app.ui.dialog;

import rx.functions.Action1;

public class ErrorAction implements Action1<Throwable> {
    public ErrorAction(SubscriptionHolder subscriptionHolder) {
    }

    @Override
    public void call(Throwable throwable) {
        throwable.printStackTrace();
    }
}
