package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.channel.SharedPrefs;
import app.junk.manager.JunkManager;
import app.manager.ui.AppManagerFragment;
import snap.clean.boost.fast.security.master.TestCleanApplication;
import snap.clean.boost.fast.security.master.bean.AppInfo;
import snap.clean.boost.fast.security.master.database.room.GarbageType;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;
import snap.clean.boost.fast.security.master.ui.AppManagerActivity;
import snap.clean.boost.fast.security.master.ui.OuterCleanActivity;
import snap.clean.boost.fast.security.master.ui.boost.PhoneBoostActivity;

/** The reminder notifications (issue 8): the start's check, its order and quiet times, and the clicks. */
@RunWith(RobolectricTestRunner.class)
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
        manager.cancelAll();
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
        Executors.newSingleThreadExecutor().submit(() -> JunkManager.getInstance(app).getJunkInfoDao().insert(junk)).get();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void aCleanThreeDaysAgoShowsTheLongTimeReminderAloneThoughJunkIsDueToo() throws Exception {
        storeJunk(150L << 20);
        SharedPrefs.getPrefs().edit()
                .putLong("key.last_clean_junk_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)).apply();

        runCheck();

        assertEquals(1, posted.size());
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
        ForegroundColorSpan red = titleText.getSpans(0, titleText.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#FF4949"), red.getForegroundColor());
        assertEquals("150.00MB", titleText.subSequence(titleText.getSpanStart(red), titleText.getSpanEnd(red)).toString());

        // Within the quiet times (clean 2 h, the start's app-manager reminder 2 h) nothing shows.
        runCheck();
        assertEquals(0, posted.size());
    }

    @Test
    public void eachReminderClickOpensItsScreenWithItsExtras() throws Exception {
        // The start showed the app-manager reminder; the others are shown as the check shows them.
        assertNotNull(posted.getNotification(10218));
        SharedPrefs.systemAppInfos.add(new AppInfo().setPackageName("com.example.seldom"));
        for (NotificationTask task : new NotificationTask[]{LongTimeNoCleanNotifier.INSTANCE, CleanNotifier.INSTANCE,
                BoostNotifier.INSTANCE, SeldomAppNotifier.INSTANCE}) {
            task.finish();
        }
        String manager = AppManagerFragment.class.getName();

        assertOpens(10211, OuterCleanActivity.class, "notification", "clean_long_time_not_cleaned_up", null);
        assertOpens(10212, OuterCleanActivity.class, "notification", "clean_junk", null);
        assertOpens(10216, PhoneBoostActivity.class, "notification", "boost_storage_used_rate_high", null);
        assertOpens(10218, AppManagerActivity.class, "notification", null, manager);
        assertOpens(10215, AppManagerActivity.class, "clean_seldom_from_notify", null, manager);
    }

    private void assertOpens(int id, Class<?> screen, String from, String type, String fragment) throws Exception {
        // The tap sends the notification's broadcast, which the manifest's receiver takes.
        PendingIntent tap = posted.getNotification(id).contentIntent;
        tap.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertNotNull(app.getPackageManager().resolveActivity(started, 0));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(from, started.getStringExtra("clean_from"));
        assertEquals(type, started.getStringExtra("notification_type"));
        assertEquals(fragment, started.getStringExtra("fragment_name"));
    }
}
