/*
 * Tracks which activities are started so the app can tell when it moves between foreground and
 * background. register hooks the singleton into the Application's lifecycle callbacks.
 * onActivityStarted and onActivityStopped keep activityNames, keyed by activity hash code. When
 * the map empties, or an activity starts while it is empty, they notify each
 * BackgroundStateListener in listeners. All of this state is static and shared by the whole
 * process.
 */
package app.channel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.Iterator;
import java.util.LinkedList;

public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public static final ForegroundTracker INSTANCE = new ForegroundTracker();
    /**
     * Maps each started activity's hashCode to its local class name. An entry is added on start
     * and removed on stop, so the size counts started activities.
     */
    public static final SparseArray<String> activityNames = new SparseArray<String>();
    /**
     * Set on every activity start and not cleared anywhere in this class, so it only tells apart
     * the time before and after the first start.
     */
    public static boolean isForeground = false;
    public static final LinkedList<BackgroundStateListener> listeners = new LinkedList<BackgroundStateListener>();
    /**
     * The time in milliseconds when the last started activity stopped. It is reset to 0 when an
     * activity starts again.
     */
    public static long backgroundSince;

    public static final void register(Application application) {
        if (application == null) {
            throw null;
        } else {
            application.registerActivityLifecycleCallbacks(INSTANCE);
        }
    }

    /**
     * True only when no activity is started and at least one has started before. At launch
     * isForeground is still false, so the first start fires no listeners.
     */
    public final boolean isAppInBackground() {
        return this.activityNames.size() == 0 && this.isForeground;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity == null) {
            throw null;
        }
    }

    public void onActivityDestroyed(Activity activity) {
        if (activity == null) {
            throw null;
        }
    }

    public void onActivityPaused(Activity activity) {
        if (activity == null) {
            throw null;
        }
    }

    public void onActivityResumed(Activity activity) {
        if (activity == null) {
            throw null;
        } else {
            activity.getClass().getSimpleName();
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (activity == null) {
            throw null;
        } else if (bundle == null) {
            throw null;
        }
    }

    public void onActivityStarted(Activity activity) {
        if (activity == null) {
            throw null;
        } else {
            // Checked before the activity is recorded, so the map is still empty when the app
            // returns from the background, and that is when listeners hear about the change.
            if (this.isAppInBackground()) {
                if (this.backgroundSince != 0L) {
                    System.currentTimeMillis();
                }

                Iterator<ForegroundTracker.BackgroundStateListener> iterator = this.listeners.iterator();

                while (iterator.hasNext()) {
                    ForegroundTracker.BackgroundStateListener listener = iterator.next();
                    listener.onStateChange();
                    listener.onStateChanged(activity);
                }

                this.backgroundSince = 0L;
            }

            // Recording after the check keeps the map empty during the notification above. A
            // second start of the same instance just overwrites its entry.
            this.activityNames.put(activity.hashCode(), activity.getLocalClassName());
            this.isForeground = true;
        }
    }

    public void onActivityStopped(Activity activity) {
        if (activity == null) {
            throw null;
        } else {
            this.activityNames.remove(activity.hashCode());
            // Only the stop that empties the map counts as entering the background; stopping one
            // of several activities changes nothing else.
            if (this.isAppInBackground()) {
                this.backgroundSince = System.currentTimeMillis();
                Iterator<ForegroundTracker.BackgroundStateListener> iterator = this.listeners.iterator();

                while (iterator.hasNext()) {
                    ForegroundTracker.BackgroundStateListener listener = iterator.next();
                    listener.onStateChange();
                    listener.onStateChanged(activity);
                    // One-shot listeners are dropped through the iterator after their background
                    // callback. The foreground path does not remove them.
                    if (listener.removeAfterCall) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * A base listener with empty callbacks for subclasses to override. Each transition calls
     * onStateChange and then onStateChanged with the activity that caused it.
     */
    public static class BackgroundStateListener {
        public boolean removeAfterCall;

        public void onStateChange() {
        }

        public void onStateChanged(Activity activity) {
            if (activity == null) {
                throw null;
            }
        }
    }


}
