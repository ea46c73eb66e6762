/*
 * Holds a Closer callback, fixed at construction, and a CompositeSubscription. clearSubscriptions
 * unsubscribes everything in the composite when both the holder and the composite are non-null,
 * and getCloseCallback is the accessor CloseAction uses.
 */
package app.ui.dialog;

import rx.subscriptions.CompositeSubscription;

public class SubscriptionHolder {
    public final Closer closeCallback;
    public CompositeSubscription subscriptions;

    public interface Closer {
        void close();
    }

    public SubscriptionHolder(Closer closer) {
        this.closeCallback = closer;
    }

    public static void clearSubscriptions(SubscriptionHolder subscriptionHolder) {
        if (!(subscriptionHolder == null || subscriptionHolder.subscriptions == null)) {
            // CompositeSubscription.clear() unsubscribes and removes its members but leaves the
            // composite usable for new ones.
            subscriptionHolder.subscriptions.clear();
        }
    }

    public static Closer getCloseCallback(SubscriptionHolder subscriptionHolder) {
        // There is no null check, so a null holder throws NullPointerException here.
        return subscriptionHolder.closeCallback;
    }
}
