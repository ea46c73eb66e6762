/*
 * Process-wide settings access and static lists. getPrefs lazily opens one private
 * SharedPreferences file through AppContext.appContext, and every getter and setter here goes
 * through it. The time checks compare the current clock with stored timestamps. The static lists
 * are created at class load and shared by all callers.
 */
package app.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import snap.clean.boost.fast.security.master.bean.AppInfo;

public class SharedPrefs {

    /**
     * Null until the first getPrefs call, which is what isInitialized reports.
     */
    public static SharedPreferences prefs;
    public static boolean scanEnabled;
    public static List<String> whitelist;
    public static List<AppInfo> junkAppInfos;
    public static List<AppInfo> systemAppInfos;

    static {
        scanEnabled = true;

        whitelist = new ArrayList<String>();

        // The whitelist keeps these package names in insertion order.
        whitelist.add("com.snaptube.premium");
        whitelist.add("com.dywx.larkplayer");
        whitelist.add("com.vstatus.premium");
        whitelist.add("snap.clean.boost.fast.security.master");
        junkAppInfos = new ArrayList<AppInfo>();

        systemAppInfos = new ArrayList<AppInfo>();
    }

    /**
     * Needs AppContext.appContext to be set before the first call; later calls return the cached
     * instance.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AppContext.appContext.getSharedPreferences("clean_content_sp", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * True once the preferences are loaded (the app's start loads them).
     */
    public static boolean isInitialized() {
        return prefs != null;
    }

    public static boolean shouldStartPhoneBoost() {
        // True when more than 300000 ms, five minutes, have passed since the stored boost time.
        // With no stored time the start is 0, so the answer is true.
        return System.currentTimeMillis() - getPrefs().getLong("last_phone_boost_time", 0L) > 300000;
    }

    public static boolean shouldOpenScanService(){
        // The interval defaults to 3600000 ms, one hour, when none is stored. A stored time
        // exactly 3600000 ms ago passes because the test is >=.
        return System.currentTimeMillis() - getPrefs().getLong("need_open_scan_service", 0L) >= (long)getPrefs().getInt("scan_service_interval_time", 3600000);
    }

    public static  boolean canBoost(){
        // The same test as shouldStartPhoneBoost, but the interval comes from
        // AppContext.remoteConfig instead of a fixed five minutes.
        return System.currentTimeMillis() - getPrefs().getLong("last_phone_boost_time", 0L) > AppContext.remoteConfig.getLong("phone_boost_interval_time");
    }

    public static int getAppManagerNotificationCount(){
        return getPrefs().getInt("key.app_manager_notification_count", 0);
    }

    public static synchronized void setLastForegroundScan(Boolean isForeground){
        // putBoolean takes a primitive, so a null argument throws NullPointerException on
        // unboxing. apply writes to disk asynchronously.
        getPrefs().edit().putBoolean("last_is_foreground_scan", isForeground).apply();
    }

    public static long getLastCleanTime(){
        return getPrefs().getLong("clean_time", 0L);
    }

    public static String getDownloadDir(){
        // Only builds the path under the external storage root; the directory is not created here.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cleaner/download/";
    }

    public static Set<String> getSeldomAppNames(){
        // Returns an empty set when nothing is stored. Under the SharedPreferences contract, the
        // returned set must not be modified.
        return getPrefs().getStringSet("has_show_seldom_app_names", Collections.<String>emptySet());
    }

    public static long getEnterAppManagerPageTime(){
        return getPrefs().getLong("enter_app_manager_page_time", 0L);
    }

    public static boolean isSensorDebug(){
        return getPrefs().getBoolean("sensor_debug", false);
    }

    public static boolean hasEnteredGuidePage(){
        return getPrefs().getBoolean("key.has_enter_guide_page", false);
    }

    /**
     * Stores the current time under clean_time, which getLastCleanTime reads back.
     */
    public static void setCleanTime() {
        getPrefs().edit().putLong("clean_time", System.currentTimeMillis()).apply();
    }

    public static void setLastCleanJunkTime() {
        getPrefs().edit().putLong("key.last_clean_junk_time", System.currentTimeMillis()).apply();
    }
}
