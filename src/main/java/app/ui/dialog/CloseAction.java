/*
 * Rx action that ignores the event's content and runs the holder's Closer each time an RxBus event
 * arrives. A null Closer makes it a no-op, while a null holder throws from getCloseCallback.
 */
package app.ui.dialog;

import app.channel.RxBus;

import rx.functions.Action1;

public class CloseAction implements Action1<RxBus.Event> {
    public final SubscriptionHolder holder;

    public CloseAction(SubscriptionHolder subscriptionHolder) {
        this.holder = subscriptionHolder;
    }

    @Override
    public void call(RxBus.Event event) {
        if (SubscriptionHolder.getCloseCallback(this.holder) != null) {
            SubscriptionHolder.getCloseCallback(this.holder).close();
        }
    }
}
