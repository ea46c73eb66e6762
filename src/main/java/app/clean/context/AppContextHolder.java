/*
 * Keeps one static Context for the process; it stays null until some caller assigns it.
 */
package app.clean.context;

import android.content.Context;

public final class AppContextHolder {
    public static final AppContextHolder INSTANCE = new AppContextHolder();
    public static Context appContext;
}
