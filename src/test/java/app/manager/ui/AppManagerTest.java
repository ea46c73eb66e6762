/*
 * Drives the app-manager screen end to end under Robolectric. setUp installs three user apps and
 * one system app through the shadow package manager, and ShadowUidStorageStats hands back a code
 * size and a data size for each uid. Tests may also add usage stats, which the app takes as usage
 * access. Each test opens the fragment, from home or through the notification broadcast, then
 * polls with await until the rows reach the expected order, because the sizes come from a thread
 * that no looper idle reaches. The list, rows and row helpers force a layout pass, so each
 * assertion sees what would be drawn; install, addUsageStats and await are public static so
 * ReminderTest can build the same apps.
 */
package app.manager.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.channel.RxBus;
import app.channel.SharedPrefs;
import app.ui.dialog.BottomDialog;
import snap.clean.boost.fast.security.master.CleanActivity;
import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.ui.AppManagerActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppManagerTest.ShadowUidStorageStats.class)
public class AppManagerTest {

    /** StorageStatsManager.queryStatsForUid, which Robolectric does not shadow: sizes by uid. */
    @Implements(StorageStatsManager.class)
    public static class ShadowUidStorageStats extends ShadowStorageStatsManager {
        /**
         * Each value is {code bytes, data bytes}. The map is static so the shadow instance can
         * reach it, which is why setUp clears it before each test's installs.
         */
        public static final Map<Integer, long[]> sizes = new HashMap<>();

        @Implementation
        protected StorageStats queryStatsForUid(UUID storageUuid, int uid) {
            StorageStats stats = new StorageStats();
            long[] size = sizes.get(uid);
            // A uid missing from the map reports 0 code bytes and 0 data bytes instead of failing.
            stats.codeBytes = size == null ? 0 : size[0];
            stats.dataBytes = size == null ? 0 : size[1];
            return stats;
        }
    }

    private static final String[] ALL = {"com.example.mail", "com.example.notes", "com.example.game", "com.example.system"};
    private Context context;
    private CleanActivity activity;
    private long usedAt;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowUidStorageStats.sizes.clear();
        // Sizes are MiB shifted by 20: Mail is 30 + 10 = 40 MiB, Notes 80 + 20 = 100 and Game 5 +
        // 1 = 6, which the rows show as 40.0MB, 100.0MB and 6.0MB.
        install(context, "com.example.mail", "Mail", 10101, false, 30L << 20, 10L << 20);
        install(context, "com.example.notes", "Notes", 10102, false, 80L << 20, 20L << 20);
        install(context, "com.example.game", "Game", 10103, false, 5L << 20, 1L << 20);
        // The system app has FLAG_SYSTEM and uid 1000; the tests expect it left out of the list,
        // so each count is out of 3.
        install(context, "com.example.system", "System", 1000, true, 500L << 20, 0);
    }

    /** A launchable app whose code and data take these bytes (given through ShadowUidStorageStats). */
    public static void install(Context context, String pkg, String label, int uid, boolean system, long code, long data) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        app.uid = uid;
        app.enabled = true;
        // FLAG_SYSTEM is OR-ed in only for system apps; user apps keep their flags at 0.
        if (system) app.flags |= ApplicationInfo.FLAG_SYSTEM;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        // Installing makes the package known to the package manager, but the launcher ResolveInfo
        // is added separately so that a query for CATEGORY_LAUNCHER activities also returns the
        // app.
        shadowOf(context.getPackageManager()).installPackage(info);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        resolve.activityInfo.applicationInfo = app;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, resolve);
        // Stored by uid because the shadow's queryStatsForUid looks sizes up by uid, not by
        // package.
        ShadowUidStorageStats.sizes.put(uid, new long[]{code, data});
    }

    /** Usage access as the app checks it: any usage stats at all. Each app given was used an hour ago. */
    private void grantUsageAccess(String... packages) {
        // Kept in a field so the first test can format the same instant as its expected "Last
        // used" date.
        usedAt = System.currentTimeMillis() - 3600000L;
        addUsageStats(context, usedAt, packages);
    }

    /** Usage stats of the apps given, each last used at that time. */
    public static void addUsageStats(Context context, long usedAt, String... packages) {
        ShadowUsageStatsManager usage = shadowOf(context.getSystemService(UsageStatsManager.class));
        long now = System.currentTimeMillis();
        for (String pkg : packages) {
            // Each package is added under both INTERVAL_BEST and INTERVAL_YEARLY, so a query on
            // either interval finds it. The window runs from a day ago up to now, while
            // lastTimeUsed is usedAt, which may lie before that window, e.g. 10 days back in
            // ReminderTest.
            for (int interval : new int[]{UsageStatsManager.INTERVAL_BEST, UsageStatsManager.INTERVAL_YEARLY}) {
                usage.addUsageStats(interval, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - 86400000L).setLastTimeStamp(now).setLastTimeUsed(usedAt).build());
            }
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 rounds, idling the main looper and then sleeping 10 ms, so it waits
        // about 5 s plus idle time; the final assertTrue fails the test if the condition never
        // held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Idling each round runs main-thread work queued by other threads before the next
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The list after a layout pass, as the next frame would draw it. */
    private static RecyclerView list(AppManagerFragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.app_manager_list);
        // A fixed 480 by 2000 px measure and layout makes the RecyclerView bind its children now;
        // without it, getChildCount can stay 0 or show rows from before an adapter change.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** The app rows on screen, top to bottom: "name size". */
    private static List<String> rows(AppManagerFragment fragment) {
        RecyclerView list = list(fragment);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.packageName);
            // Children without a packageName view are skipped, so only app rows count. The size is
            // appended only when its view is VISIBLE, which is how "Game" and "Game 6.0MB" tell a
            // row without size from a sized one.
            if (name != null) {
                TextView size = list.getChildAt(i).findViewById(R.id.size);
                rows.add(name.getText() + (size.getVisibility() == View.VISIBLE ? " " + size.getText() : ""));
            }
        }
        return rows;
    }

    private static View row(AppManagerFragment fragment, String name) {
        RecyclerView list = list(fragment);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.packageName);
            // Matches the label text exactly, and the first match wins.
            if (label != null && name.contentEquals(label.getText())) return list.getChildAt(i);
        }
        // A name not on screen fails the test, with the name as the message.
        throw new AssertionError(name);
    }

    private static String text(AppManagerFragment fragment, int id) {
        // Reads the current text of a view in the fragment's layout, such as the "0/3" count.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private AppManagerFragment openFromHome() throws Exception {
        // Written before the activity is built, so CleanActivity's setup already sees it.
        SharedPrefs.getPrefs().edit().putBoolean("key.has_enter_guide_page", true).apply();
        activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        activity.findViewById(R.id.layout_app_manager).performClick();
        // Idling runs the fragment transaction that the click queued, so findFragmentByTag, which
        // looks the fragment up by its class name, finds it.
        shadowOf(Looper.getMainLooper()).idle();
        return (AppManagerFragment) activity.getSupportFragmentManager().findFragmentByTag(AppManagerFragment.class.getName());
    }

    private void sortBy(AppManagerFragment fragment, int position) {
        // The popup opens from the toolbar menu. The first idle shows it and the second applies
        // the chosen sort: position 2 orders by size ascending, and position 1 orders by last use.
        shadowOf(activity).clickMenuItem(R.id.menu_app_manager_sort);
        shadowOf(Looper.getMainLooper()).idle();
        fragment.sortPopup.performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsSortsSelectsAndUninstallsUserApps() throws Exception {
        // Every package, the system app included, gets usage stats an hour old. So no app counts
        // as never seen, none is preselected, and the count starts at "0/3".
        grantUsageAccess(ALL);
        AppManagerFragment fragment = openFromHome();
        // The cached list shows first (by name, no sizes yet), then again with the sizes that a
        // plain worker thread reads: polled, as no looper or join reaches that thread.
        await(() -> rows(fragment).equals(Arrays.asList("Notes 100.0MB", "Mail 40.0MB", "Game 6.0MB")));
        // Uses the same yyyy.MM.dd pattern and the same instant as usedAt, so the check holds on
        // any day.
        assertEquals("Last used " + new SimpleDateFormat("yyyy.MM.dd").format(new Date(usedAt)),
                ((TextView) row(fragment, "Mail").findViewById(R.id.lastUsedTime)).getText().toString());
        assertEquals("0/3", text(fragment, R.id.app_manager_count));

        // Position 2 reverses the size order: 6, then 40, then 100 MB.
        sortBy(fragment, 2);
        assertEquals(Arrays.asList("Game 6.0MB", "Mail 40.0MB", "Notes 100.0MB"), rows(fragment));
        // With an event on, the popup closes on the bus's 1099, also when shown again after a dismiss.
        fragment.sortPopup.isEventActive = true;
        shadowOf(activity).clickMenuItem(R.id.menu_app_manager_sort);
        fragment.sortPopup.dismiss();
        shadowOf(activity).clickMenuItem(R.id.menu_app_manager_sort);
        RxBus.INSTANCE.post(1099);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.sortPopup.isShowing());

        // The select bar selects all when nothing is selected, and clears any selection.
        fragment.getView().findViewById(R.id.space_state).performClick();
        assertEquals("3/3", text(fragment, R.id.app_manager_count));
        fragment.getView().findViewById(R.id.space_state).performClick();
        assertEquals("0/3", text(fragment, R.id.app_manager_count));
        row(fragment, "Game").findViewById(R.id.checkStatusWrapper).performClick();
        row(fragment, "Notes").findViewById(R.id.checkStatusWrapper).performClick();
        assertEquals("2/3", text(fragment, R.id.app_manager_count));
        // Game's 6 MiB plus Notes' 100 MiB gives 106MB; these totals drop the ".0" that the row
        // sizes keep.
        assertEquals("106MB", text(fragment, R.id.app_manager_size));
        assertEquals("Uninstall 106MB", text(fragment, R.id.app_manager_clean_btn));

        // The button asks for confirmation first; tv_positive confirms, and the app then starts
        // one ACTION_DELETE for result at a time.
        activity.findViewById(R.id.app_manager_clean_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        ShadowActivity shadowActivity = shadowOf(activity);
        Intent first = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, first.getAction());
        // The package is the data URI's scheme-specific part. The order of the two deletions is
        // not fixed, so the test checks both names as a set.
        String firstPackage = first.getData().getSchemeSpecificPart();
        // Removing the package from the shadow package manager leaves the state a completed
        // uninstall leaves, before RESULT_OK is returned.
        shadowOf(context.getPackageManager()).deletePackage(firstPackage);
        shadowActivity.receiveResult(first, Activity.RESULT_OK, null);
        // Idling lets the result handler start the next deletion.
        shadowOf(Looper.getMainLooper()).idle();

        Intent second = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, second.getAction());
        String secondPackage = second.getData().getSchemeSpecificPart();
        assertEquals(new HashSet<>(Arrays.asList("com.example.game", "com.example.notes")),
                new HashSet<>(Arrays.asList(firstPackage, secondPackage)));
        // The second is cancelled: it stays installed and listed.
        shadowActivity.receiveResult(second, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing more is started once the last deletion returns, even when it was cancelled.
        assertNull(shadowActivity.getNextStartedActivityForResult());
        List<String> names = new ArrayList<>(Arrays.asList("Game", "Mail", "Notes"));
        // Only the package deleted with RESULT_OK leaves the list. The rest stay in the
        // ascending-size order chosen earlier, which here matches name order; e.g. if Game went
        // first, Mail and Notes remain.
        names.remove(firstPackage.equals("com.example.game") ? "Game" : "Notes");
        List<String> shown = new ArrayList<>();
        // Keeps only the name, the text before the first space.
        for (String r : rows(fragment)) shown.add(r.split(" ")[0]);
        assertEquals(names, shown);
    }

    @Test
    public void withoutUsageAccessTheNotificationOpensTheListAndSortByLastUsedAsksForAccess() throws Exception {
        // The broadcast is limited to this package, so only the app's own receiver takes it. No
        // usage stats exist yet, so the app sees no usage access.
        context.sendBroadcast(new Intent("phoenix.intent.action.APP_MANAGER_NOTIFICATION").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts AppManagerActivity from a non-activity context, so the start is
        // recorded on the application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppManagerActivity.class.getName(), opened.getComponent().getClassName());
        // Building the activity from the recorded intent passes on its extras, which is how
        // sourceFrom becomes "notification".
        activity = Robolectric.buildActivity(AppManagerActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppManagerFragment fragment = (AppManagerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AppManagerFragment.class.getName());
        assertEquals("notification", fragment.sourceFrom);
        // No sizes without access on O and later: the cached list, by name, and the prompt at once.
        await(() -> rows(fragment).equals(Arrays.asList("Game", "Mail", "Notes")));
        BottomDialog prompt = (BottomDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.dismiss();

        sortBy(fragment, 1);
        BottomDialog again = (BottomDialog) ShadowDialog.getLatestDialog();
        // Choosing sort by last use without access builds a new prompt rather than reusing the
        // dismissed one, and leaves the row order unchanged.
        assertNotSame(prompt, again);
        assertTrue(again.isShowing());
        assertEquals(Arrays.asList("Game", "Mail", "Notes"), rows(fragment));

        again.findViewById(R.id.btn_negative).performClick();
        // btn_negative on this prompt opens the usage-access settings for result.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        // Back from the settings with access granted: the list is read again, now with sizes.
        grantUsageAccess(ALL);
        // The returned result makes the app read the list again. The stats added just before make
        // sizes readable, so the order switches to size descending.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        await(() -> rows(fragment).equals(Arrays.asList("Notes 100.0MB", "Mail 40.0MB", "Game 6.0MB")));
    }

    @Test
    public void appsNeverSeenInTheUsageStatsComePreselectedAndFirst() throws Exception {
        // Only Game has no usage stats. The test expects such apps first and preselected, and the
        // rest by size descending.
        grantUsageAccess("com.example.mail", "com.example.notes", "com.example.system");
        AppManagerFragment fragment = openFromHome();
        await(() -> rows(fragment).equals(Arrays.asList("Game 6.0MB", "Notes 100.0MB", "Mail 40.0MB")));
        assertEquals("Last use unknown", ((TextView) row(fragment, "Game").findViewById(R.id.lastUsedTime)).getText().toString());
        assertEquals("1/3", text(fragment, R.id.app_manager_count));
        // Only Game is preselected, so the button offers its 6.0MB.
        assertEquals("Uninstall 6.0MB", text(fragment, R.id.app_manager_clean_btn));
        // A tap on an app opens its size row under it.
        row(fragment, "Game").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The opened row shows only the code bytes, 5 MiB of Game's 6. It is looked up in the
        // laid-out list, not inside the tapped row.
        assertEquals("App: 5.0MB", ((TextView) list(fragment).findViewById(R.id.totalAppSize)).getText().toString());
    }
}
