/*
 * Long-press handler that flips the "sensor_debug" preference from the value
 * SharedPrefs.isSensorDebug reports and shows a toast naming the new state. The edit is written
 * asynchronously with apply(). Returning true consumes the long press, so no click follows it.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.Toast;

import app.channel.AppContext;
import app.channel.SharedPrefs;

public final class DebugModeToggleListener implements View.OnLongClickListener {
    public static final DebugModeToggleListener INSTANCE = new DebugModeToggleListener();

    @Override
    public final boolean onLongClick(View view) {
        boolean isSensorDebug = SharedPrefs.isSensorDebug();
        SharedPrefs.getPrefs().edit().putBoolean("sensor_debug", !isSensorDebug).apply();
        if (!isSensorDebug) {
            Toast.makeText(AppContext.appContext, "sensor debug mode has opened. Please close app to make it effective", 0).show();
            return true;
        }
        Toast.makeText(AppContext.appContext, "sensor debug mode has closed. . Please close app to make it effective", 0).show();
        return true;
    }
}
