/*
 * Drives the app's package broadcasts end to end: fake apps go into the shadow package manager,
 * ACTION_PACKAGE_ADDED or ACTION_PACKAGE_REMOVED is sent, and the tests check the home screen's
 * app count, the notifications posted and the screens their taps open. setUp sends Rx io work to
 * one executor and runs AsyncTask and Lottie work in line. With that, drainIo can wait for the io
 * thread and then idle the main looper so that what the io work posted gets applied. tearDown
 * restores the Rx hooks and Lottie's executor because both are static and would carry into other
 * tests.
 */
package app.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.airbnb.lottie.LottieTask;
import com.chad.library.adapter.base.entity.node.BaseNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.channel.SharedPrefs;
import app.manager.ui.AppManagerFragment;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import snap.clean.boost.fast.security.master.CleanActivity;
import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.ScanAppJunkFinishActivity;
import snap.clean.boost.fast.security.master.bean.AppInfo;
import snap.clean.boost.fast.security.master.ui.OuterCleanActivity;

@RunWith(RobolectricTestRunner.class)
public class PackageMonitorTest {
    private Application app;
    private ShadowNotificationManager notifications;
    /**
     * A single thread, so one empty task submitted after the others only finishes once all earlier
     * io work has run; drainIo relies on that order. JUnit makes a new test instance per test, so
     * each test gets its own executor.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Captured when the test is constructed, before setUp replaces the static executor, so
     * tearDown can put the same one back.
     */
    private final Executor lottieExecutor = LottieTask.EXECUTOR;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Rx io work goes to one thread that the test can wait for; the APK scan and the Lottie
        // loads run in line.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.from(io));
        // With a direct executor an AsyncTask finishes inside the call that starts it, so its
        // result is there when that call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LottieTask.EXECUTOR = Runnable::run;
        // The tests write and delete files in external storage, so the permission is granted
        // before any screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Resets the io hook so later tests get the default io scheduler back.
        RxJavaHooks.reset();
        LottieTask.EXECUTOR = lottieExecutor;
        // shutdown takes no new tasks but lets work already queued finish.
        io.shutdown();
    }

    /** Waits for the io work queued so far, then runs what it posted to the main thread. */
    private void drainIo() throws Exception {
        // get() blocks until this empty task has run, and with it all io work queued before it.
        // idle() must come after, since that io work posts its results to the main looper.
        io.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Installs the package and also gives it a launcher activity, so it shows up both to package
     * queries and to queries for MAIN/LAUNCHER activities.
     */
    private void install(String pkg, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        info.nonLocalizedLabel = label;
        info.enabled = true;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = info;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info;
        // Every fake app is registered under the same launcher intent, and each call adds one more
        // ResolveInfo to that intent's list.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    private void broadcast(String action, String pkg, boolean replacing) {
        // The data URI names the package in the package:<name> form that the receiver parses.
        // EXTRA_REPLACING tells an update apart from a fresh install or a removal.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing));
        // Receivers run on the main looper, so idling it delivers the broadcast before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setLength gives the file its size without writing any content.
     */
    private static File leftoverApk(String name, long size) throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        apk.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(size);
        }
        return apk;
    }

    @Test
    public void installCountsTheAppAndOffersItsLeftoverApkWhichTheTapDeletes() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.game", "Game");
        // Stored before the activity is built, so its setup already sees the guide page as
        // entered.
        SharedPrefs.getPrefs().edit().putBoolean("key.has_enter_guide_page", true).apply();
        CleanActivity home = Robolectric.buildActivity(CleanActivity.class).setup().get();
        // The installed apps are read on io, so the count reaches the TextView only after the
        // drain.
        drainIo();
        TextView appCount = home.findViewById(R.id.tv_app_count);
        assertEquals("2 apps", appCount.getText().toString());

        // 3L << 20 is 3 × 1,048,576 = 3,145,728 bytes, shown as 3.00MB in the notification and as
        // 3.0MB on the clean result. The file is named after the package that is installed next.
        File apk = leftoverApk("com.example.notes.apk", 3L << 20);
        install("com.example.notes", "Notes");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes", false);
        // The test expects the count to change after the broadcast alone, with no drainIo.
        assertEquals("3 apps", appCount.getText().toString());

        // Looked up by id; the uninstall test reads a different id, 10214.
        Notification notification = notifications.getNotification(10213);
        assertEquals("3.00MB of installation package can be cleaned",
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // send() starts the PendingIntent's activity, and the shadow application records that
        // start as the next started activity.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanAppJunkFinishActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the notification's own intent, so the screen gets the extras a real tap would
        // give it.
        ActivityController<ScanAppJunkFinishActivity> screen = Robolectric.buildActivity(ScanAppJunkFinishActivity.class, opened).setup();
        drainIo();
        // The screen deletes the APK in io work, and drainIo waited for that work.
        assertFalse(apk.exists());
        assertEquals("3.0MB of junk cleaned",
                ((TextView) screen.get().findViewById(R.id.clean_junk_title)).getText().toString());
        // The animation plays, the result fades in and out, then the screen closes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void uninstallPostsTheResidueNotificationWhoseTapOpensTheCleanScreen() throws Exception {
        // A removal with EXTRA_REPLACING true is an update, and it must post no residue
        // notification.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes", true);
        assertNull(notifications.getNotification(10214));

        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes", false);
        Notification notification = notifications.getNotification(10214);
        assertEquals("Residual files of the uninstalled app were found",
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(OuterCleanActivity.class.getName(), opened.getComponent().getClassName());
        // The extra records which notification opened the screen.
        assertEquals("clean_residual_files", opened.getStringExtra("notification_type"));
    }

    @Test
    public void anInstallWithoutALeftoverApkPostsNothing() throws Exception {
        // The APK on disk is named for a different package, so installing com.example.notes finds
        // nothing to offer.
        leftoverApk("com.example.other.apk", 1L << 20);
        install("com.example.notes", "Notes");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes", false);
        assertNull(notifications.getNotification(10213));
    }

    @Test
    public void anInstallBeforeTheAppsWereReadLeavesHomeAndTheAppManagerWithAllApps() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.game", "Game");
        install("com.example.notes", "Notes");
        // The broadcast arrives before any activity has read the app list. Notes must still appear
        // exactly once, both in home's count and in the app manager.
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes", false);

        SharedPrefs.getPrefs().edit().putBoolean("key.has_enter_guide_page", true).apply();
        CleanActivity home = Robolectric.buildActivity(CleanActivity.class).setup().get();
        drainIo();
        assertEquals("3 apps", ((TextView) home.findViewById(R.id.tv_app_count)).getText().toString());
        // The click starts the app manager fragment. idle() runs the fragment transaction, then
        // drainIo lets its io load fill the adapter.
        home.findViewById(R.id.layout_app_manager).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drainIo();
        AppManagerFragment manager = (AppManagerFragment) home.getSupportFragmentManager()
                .findFragmentByTag(AppManagerFragment.class.getName());
        List<String> listed = new ArrayList<>();
        // The names are expected sorted (Game, Mail, Notes), not in the order they were installed
        // (Mail, Game, Notes).
        for (BaseNode node : manager.adapter.getData()) listed.add(((AppInfo) node).getName());
        assertEquals(Arrays.asList("Game", "Mail", "Notes"), listed);
    }
}
