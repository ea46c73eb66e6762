package app.stats;

import android.util.Log;

import org.json.JSONArray;

import java.util.Arrays;

import app.analytics.EventBuilder;

/**
 * The app's analytics calls, sent through the SensorsData SDK as EventBuilder does: each event
 * carries its action, where it came from, its type or page, and the caller's values in order.
 */
public final class EventTracker {

    public static void track(String action, String from, String type, Object... values) {
        send("track", action, from, type, values);
    }

    public static void trackEvent(String action, String from, String type, Object... values) {
        send("app_event", action, from, type, values);
    }

    public static void trackBoost(String action, String from, String type, Object... values) {
        send("boost", action, from, type, values);
    }

    public static void trackAction(String action, String from) {
        // Passes null values, so send leaves out the "values" key.
        send("action", action, from, null, null);
    }

    public static void logEvent(String action, Object... values) {
        // An empty varargs call still sends an empty "values" array, not a missing key.
        send("log", action, null, null, values);
    }

    public static void logException(String message, Throwable error) {
        // The error is sent as its String.valueOf text in the type field; a null error becomes the
        // text "null".
        send("exception", message, null, String.valueOf(error), null);
    }

    public static void reportError(String message, Throwable error) {
        // Sends the same event as logException.
        logException(message, error);
    }

    /** A debug log line (not an analytics event). */
    public static void log(String message) {
        Log.d("EventTracker", String.valueOf(message));
    }

    private static void send(String event, String action, String from, String type, Object[] values) {
        EventBuilder builder = new EventBuilder();
        builder.eventName = event;
        builder.setAction(action).put("from", from).put("type", type);
        // Only a null array leaves out the key; an empty one sends [].
        if (values != null) {
            builder.put("values", new JSONArray(Arrays.asList(values)));
        }
        builder.track();
    }
}
