/*
 * Checks the reminder notifications the app posts. Each test arranges the state a reminder reads:
 * junk in the store, the last clean time, memory use, installed apps or usage stats. It then runs
 * the app's check through TaskRunner on the test pool and idles the main looper so the chosen
 * reminder gets posted. Posted notifications are read by id from the ShadowNotificationManager for
 * count, channel and title. assertOpens sends a notification's tap and checks the screen it starts
 * and that screen's extras. App sizes and usage stats come from AppManagerTest's shadow and
 * helpers.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.math.BigDecimal;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.channel.SharedPrefs;
import app.junk.manager.JunkManager;
import app.manager.ui.AppManagerFragment;
import app.manager.ui.AppManagerTest;
import snap.clean.boost.fast.security.master.TestCleanApplication;
import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.database.room.GarbageType;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;
import snap.clean.boost.fast.security.master.ui.AppManagerActivity;
import snap.clean.boost.fast.security.master.ui.OuterCleanActivity;
import snap.clean.boost.fast.security.master.ui.boost.PhoneBoostActivity;
import snap.clean.boost.fast.security.master.util.AppUtil;

/** The reminder notifications: the start's check, its order and quiet times, and the clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppManagerTest.ShadowUidStorageStats.class)
public class ReminderTest {
    private Application app;
    private NotificationManager manager;
    private ShadowNotificationManager posted;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        posted = shadowOf(manager);
        // The start's own check has run (a fresh install gets the app-manager reminder).
        TestCleanApplication.awaitPool();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The check as the start runs it: on the pool, then the shown reminder on the main thread. */
    private void runCheck() throws InterruptedException {
        // Clears earlier notifications so that posted.size counts only what this check shows.
        manager.cancelAll();
        // The check runs on the pool; awaitPool waits for it, and the idle then runs the posting
        // it queued for the main thread.
        TaskRunner.INSTANCE.scheduleTasks();
        TestCleanApplication.awaitPool();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Junk of the given size in the store, as a scan leaves it. */
    private void storeJunk(long size) throws Exception {
        JunkInfo junk = new JunkInfo();
        junk.setPath(app.getExternalCacheDir() + "/big.tmp");
        junk.setJunkSize(size);
        junk.setChild(true);
        junk.setJunkType(GarbageType.TYPE_TEMP);
        // The insert runs on another thread and get() blocks until it is done, so the junk is
        // stored before the check reads it.
        Executors.newSingleThreadExecutor().submit(() -> JunkManager.getInstance(app).getJunkInfoDao().insert(junk)).get();
    }

    /** Memory as the system reports it: this share of 4 GiB in use. */
    private void memoryInUse(int percent) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4096L << 20;
        // Free memory is the rest of 4096 MiB. The division comes first, so e.g. 90% in use gives
        // 4294967296 / 100 = 42949672, times 10 = 429496720 bytes free.
        memory.availMem = memory.totalMem / 100 * (100 - percent);
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    private static String title(Notification notification) {
        // The title extra is a CharSequence that may carry spans; toString drops them.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void aCleanThreeDaysAgoShowsTheLongTimeReminderAloneThoughJunkIsDueToo() throws Exception {
        // 150 MiB of junk would also qualify for the junk reminder on its own.
        storeJunk(150L << 20);
        // Three days before now, so the title counts 3 days.
        SharedPrefs.getPrefs().edit()
                .putLong("key.last_clean_junk_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)).apply();

        runCheck();

        // Only one notification is posted, the long-time reminder, so it wins over the junk
        // reminder in the same check.
        assertEquals(1, posted.size());
        // The channel exists once the reminder has been shown.
        assertNotNull(manager.getNotificationChannel("Channel_Id_Cleaner"));
        Notification reminder = posted.getNotification(10211);
        assertEquals("Channel_Id_Cleaner", reminder.getChannelId());
        assertEquals("You have not cleaned your phone for 3 days", title(reminder));
    }

    @Test
    public void junkAboveTheRemoteLimitShowsTheCleanReminderOnceWithinItsQuietTime() throws Exception {
        // 150 MiB, above junk_size_limit_for_notify (100 MiB); the start stored the last clean as now.
        storeJunk(150L << 20);

        runCheck();

        assertEquals(1, posted.size());
        Notification reminder = posted.getNotification(10212);
        assertEquals("Channel_Id_Cleaner", reminder.getChannelId());
        Spanned titleText = (Spanned) reminder.extras.getCharSequence(Notification.EXTRA_TITLE);
        assertEquals("150.00MB of junk files found", titleText.toString());
        // The first colour span covers exactly the size part, 150.00MB, in #FF4949.
        ForegroundColorSpan red = titleText.getSpans(0, titleText.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#FF4949"), red.getForegroundColor());
        assertEquals("150.00MB", titleText.subSequence(titleText.getSpanStart(red), titleText.getSpanEnd(red)).toString());

        // Within the quiet times (clean 2 h, the start's app-manager reminder 2 h) nothing shows.
        runCheck();
        assertEquals(0, posted.size());
    }

    @Test
    public void theBoostReminderIsPostedWhenMemoryIsNearlyFullNotWhenItIsNearlyFree() throws Exception {
        // 11% in use posts nothing, while 90% in use below posts the boost reminder.
        memoryInUse(11);
        runCheck();
        assertEquals(0, posted.size());

        memoryInUse(90);
        runCheck();
        assertEquals(1, posted.size());
        assertEquals("Memory usage is high", title(posted.getNotification(10216)));
    }

    @Test
    public void aStartWithUsageAccessPostsTheSeldomUsedAppsAndTheirTapOpensTheAppManagerWithThemSelected() throws Exception {
        // Mail and Game unused for longer than day_for_spp_sort_list (7 days), 120 MiB together (above the
        // first limit, 100 MiB); Notes used an hour ago.
        AppManagerTest.install(app, "com.example.mail", "Mail", 10101, false, 60L << 20, 20L << 20);
        AppManagerTest.install(app, "com.example.game", "Game", 10103, false, 30L << 20, 10L << 20);
        AppManagerTest.install(app, "com.example.notes", "Notes", 10102, false, 5L << 20, 1L << 20);
        long now = System.currentTimeMillis();
        // Mail is unused for 10 days and Game for 30, both over the 7-day limit; Notes was used an
        // hour ago.
        AppManagerTest.addUsageStats(app, now - TimeUnit.DAYS.toMillis(10), "com.example.mail");
        AppManagerTest.addUsageStats(app, now - TimeUnit.DAYS.toMillis(30), "com.example.game");
        AppManagerTest.addUsageStats(app, now - TimeUnit.HOURS.toMillis(1), "com.example.notes");

        // A new start (the first one showed the app-manager reminder, which now waits its 2 hours).
        manager.cancelAll();
        // Calling onCreate again reruns the start's check, which reads the usage stats added
        // above; await polls because that check runs off the test thread.
        app.onCreate();
        AppManagerTest.await(() -> posted.getNotification(10215) != null);
        assertEquals(1, posted.size());
        // Mail's 80 MiB plus Game's 40 MiB gives 120 MiB, formatted with the app's own helper so
        // the expected title follows its format.
        assertEquals("2 seldom used apps take " + AppUtil.formatSizeBytes(new BigDecimal(120L << 20)),
                title(posted.getNotification(10215)));

        // The tap opens the app manager with clean_seldom_from_notify as the source, no
        // notification type and the fragment's class name.
        Intent opened = assertOpens(10215, AppManagerActivity.class, "clean_seldom_from_notify", null,
                AppManagerFragment.class.getName());
        AppManagerActivity screen = Robolectric.buildActivity(AppManagerActivity.class, opened).setup().get();
        TextView count = screen.findViewById(R.id.app_manager_count);
        // Polled because the sizes load on a worker thread; 2/3 means Mail and Game arrive
        // selected among the three user apps.
        AppManagerTest.await(() -> "2/3".contentEquals(count.getText()));
        assertEquals("2/3", count.getText().toString());
    }

    @Test
    public void eachReminderClickOpensItsScreenWithItsExtras() throws Exception {
        // The start showed the app-manager reminder; the others are shown as the check shows them.
        assertNotNull(posted.getNotification(10218));
        for (NotificationTask task : new NotificationTask[]{LongTimeNoCleanNotifier.INSTANCE, CleanNotifier.INSTANCE,
                BoostNotifier.INSTANCE}) {
            // finish shows each reminder the way the check would, so all four ids exist before the
            // taps.
            task.finish();
        }

        assertOpens(10211, OuterCleanActivity.class, "notification", "clean_long_time_not_cleaned_up", null);
        assertOpens(10212, OuterCleanActivity.class, "notification", "clean_junk", null);
        assertOpens(10216, PhoneBoostActivity.class, "notification", "boost_storage_used_rate_high", null);
        // The app-manager reminder carries no type extra but names the fragment to show.
        assertOpens(10218, AppManagerActivity.class, "notification", null, AppManagerFragment.class.getName());
    }

    private Intent assertOpens(int id, Class<?> screen, String from, String type, String fragment) throws Exception {
        // The tap sends the notification's broadcast, which the manifest's receiver takes.
        PendingIntent tap = posted.getNotification(id).contentIntent;
        // Sending the content intent delivers its broadcast, and the idle lets the receiver start
        // the screen.
        tap.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The started component must be declared in the manifest, or resolveActivity returns null.
        assertNotNull(app.getPackageManager().resolveActivity(started, 0));
        // Starting an activity from a receiver's non-activity context requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A null expected value asserts that the extra is absent.
        assertEquals(from, started.getStringExtra("clean_from"));
        assertEquals(type, started.getStringExtra("notification_type"));
        assertEquals(fragment, started.getStringExtra("fragment_name"));
        // Returned so a caller can launch the screen from this exact intent.
        return started;
    }
}
