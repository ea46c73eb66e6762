/*
 * A list popup that can close itself in response to RxBus events and releases its bus
 * subscriptions when it is dismissed or its host activity is destroyed. The constructor ties it to
 * the host AppCompatActivity's lifecycle. show installs an internal dismiss listener and, when
 * isEventActive or isEventPending is set, subscribes to two bus event ids through a
 * SubscriptionHolder. dismiss, the internal listener and the ON_DESTROY callback all clear that
 * holder's subscriptions.
 */
package snap.clean.boost.fast.security.master.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import androidx.appcompat.widget.ListPopupWindow;

import app.ui.dialog.ErrorAction;
import app.ui.dialog.SubscriptionHolder;
import app.ui.dialog.CloseAction;
import app.channel.AppVersionUtils;
import app.channel.RxBus;

import rx.subscriptions.CompositeSubscription;

public class EventListPopupWindow extends ListPopupWindow implements LifecycleObserver, SubscriptionHolder.Closer {

    public SubscriptionHolder subscriptionHolder;
    public boolean isEventActive;
    public boolean isEventPending;
    /**
     * The caller's dismiss callback. show makes internalDismissListener the popup's listener, and
     * that listener forwards here after clearing subscriptions.
     */
    public PopupWindow.OnDismissListener dismissListener;

    public PopupWindow.OnDismissListener internalDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public final void onDismiss() {
            SubscriptionHolder.clearSubscriptions(subscriptionHolder);
            if (EventListPopupWindow.this.dismissListener != null) {
                PopupWindow.OnDismissListener dismissListener = EventListPopupWindow.this.dismissListener;
                dismissListener.onDismiss();
            }
        }
    };

    public EventListPopupWindow(Context context) {
        super(context);
        Activity activity = AppVersionUtils.findActivity(context);
        // Only an AppCompatActivity host supplies a Lifecycle to observe; with other hosts,
        // lifecycle events never reach destroy.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity act = (AppCompatActivity) activity;
            Lifecycle lifecycle = act.getLifecycle();
            lifecycle.addObserver(this);
        }

    }

    @Override
    public void show() {
        super.show();
        // Set after super.show, which replaces any listener given earlier through
        // setOnDismissListener.
        setOnDismissListener(this.internalDismissListener);
        if (this.isEventActive || this.isEventPending) {
            SubscriptionHolder presenter = subscriptionHolder;
            // Reuses a presenter that still listens, so repeated shows do not add duplicate
            // subscriptions; one released by a dismiss is replaced.
            if (presenter == null || !presenter.subscriptions.hasSubscriptions()) {
                presenter = new SubscriptionHolder(this);
                if (presenter.subscriptions == null) {
                    presenter.subscriptions = new CompositeSubscription();
                } else {
                    presenter.subscriptions.clear();
                }
                // Listen for the bus events that close the popup
                presenter.subscriptions.add(RxBus.INSTANCE.eventsOf(1099, 1121).compose(RxBus.mainThreadTransformer).subscribe(new CloseAction
                        (presenter), new ErrorAction(presenter)));
            }
            subscriptionHolder = presenter;
        }
    }

    @Override
    public void close() {
        // close is the SubscriptionHolder.Closer callback; it dismisses only while one of the
        // event flags is set.
        if (this.isEventActive || this.isEventPending) {
            dismiss();
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        SubscriptionHolder.clearSubscriptions(subscriptionHolder);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        SubscriptionHolder.clearSubscriptions(subscriptionHolder);
    }
}
