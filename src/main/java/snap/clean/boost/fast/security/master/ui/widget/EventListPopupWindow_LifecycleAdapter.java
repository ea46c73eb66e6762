/*
 * Forwards the host's ON_DESTROY event to EventListPopupWindow.destroy and ignores ON_ANY
 * dispatches.
 */
package snap.clean.boost.fast.security.master.ui.widget;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class EventListPopupWindow_LifecycleAdapter implements GeneratedAdapter {
    public final EventListPopupWindow popupWindow;

    public EventListPopupWindow_LifecycleAdapter(EventListPopupWindow popup) {
        this.popupWindow = popup;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                  boolean onAny, MethodCallsLogger info) {
        boolean hasLogger = info != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            // When a logger is present, destroy runs only if approveCall allows it, which keeps
            // the method from being called twice for the same event.
            if (!hasLogger || info.approveCall("destroy", 1)) {
                popupWindow.destroy();
            }
        }
    }
}
