/*
 * Collects analytics event properties in a thread-safe map and sends them with the event name
 * through the SensorsDataAPI shared instance. Date values are turned into fixed-pattern text as
 * they are added. put and setAction return the same builder, so calls can be chained before track.
 * toString prints the action first and then every other property.
 */
package app.analytics;

import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import app.stats.EventTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class EventBuilder {
    /**
     * ConcurrentHashMap accepts no null keys or values, so put and setAction skip null values,
     * while a null key given to put would still throw.
     */
    public final Map<String, Object> properties = new ConcurrentHashMap<>();
    public String eventName;

    public static SimpleDateFormat DATE_FORMAT;

    public void track() {
        JSONObject jsonObject = new JSONObject(properties);
        SensorsDataAPI.sharedInstance().track(eventName, jsonObject);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("event name = " + eventName);
        // The action is always printed first, as "null" when absent, and the loop below skips it
        // so it appears once.
        sb.append(", action = " + properties.get("action") + "\n");

        for (String key : properties.keySet()) {
            if (!TextUtils.equals(key, "action")) {
                sb.append(key + "=" + properties.get(key).toString() + ", ");
            }
        }
        return sb.toString();
    }

    public EventBuilder put(String key, Object value) {
        if (value != null) {
            // A Date is stored as a String in the yyyy-MM-dd HH:mm:ss.SSS pattern with the US
            // locale, not as the Date object itself.
            if (value instanceof Date) {
                try {
                    value = formatDate((Date) value);
                } catch (Throwable e) {
                    EventTracker.reportError(e.getMessage(), e);
                    throw null;
                }
            }
            properties.put(key, value);
        }
        return EventBuilder.this;
    }

    /**
     * The SimpleDateFormat is built on first use and then reused, under the class lock as it is
     * shared by every instance.
     */
    public static synchronized String formatDate(Date date) {
        if (DATE_FORMAT == null) {
            DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        }
        return DATE_FORMAT.format(date);
    }

    /**
     * A null or empty action keeps any earlier action rather than clearing it.
     */
    public EventBuilder setAction(String action) {
        if (!TextUtils.isEmpty(action)) {
            properties.put("action", action);
        }
        return EventBuilder.this;
    }
}
