/*
 * Checks the figures and entry points home shows, with Rx io work routed to a single executor the
 * test owns. setUp hooks the io scheduler onto that executor and tearDown restores it. settle
 * waits for queued io by submitting an empty task, then drains the main looper, and does this
 * twice because results handed to main can queue more io. Shadowed StatFs, memory info, package
 * manager and the junk store supply the inputs, and assertions read home's text views, started
 * intents and fragments.
 */
package app.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.channel.SharedPrefs;
import app.junk.manager.JunkManager;
import app.manager.ui.AppManagerFragment;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import snap.clean.boost.fast.security.master.CleanActivity;
import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.database.room.GarbageType;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;
import snap.clean.boost.fast.security.master.ui.OuterCleanActivity;
import snap.clean.boost.fast.security.master.ui.boost.PhoneBoostActivity;

/** Home: the device's figures, the app count and the entries, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private static final long GB = 1L << 30;
    private final Application app = RuntimeEnvironment.getApplication();
    /** Rx's io work (store reads, the app count) runs here, so a test can wait for it. */
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        SharedPrefs.getPrefs().edit().putBoolean("key.has_enter_guide_page", true).apply();
        // Every io scheduler Rx asks for becomes this one-thread executor, so io tasks run in
        // submit order and an empty task submitted later finishes only after all earlier ones.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(io));
    }

    @After
    public void tearDown() {
        // Resetting keeps the hook from reaching other test classes; the executor is shut down
        // without waiting.
        RxJavaHooks.reset();
        io.shutdown();
    }

    private CleanActivity startHome() throws Exception {
        CleanActivity home = Robolectric.buildActivity(CleanActivity.class).setup().get();
        settle();
        return home;
    }

    /** Waits for the io work and runs what it hands to the main thread, twice over. */
    private void settle() throws Exception {
        for (int i = 0; i < 2; i++) {
            // get() blocks until the empty task runs, which on one thread means all io queued
            // before it is done; the second pass covers io started by main-thread work from the
            // first.
            io.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A main activity with a MAIN/LAUNCHER filter makes the package a launchable app, which is
        // what the app count tallies.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** 300 MB of junk in the store. */
    private void storeJunk(File storage) throws Exception {
        JunkInfo junk = new JunkInfo();
        junk.setPath(storage + "/big.tmp");
        // 300 shifted left by 20 is 300 MB in bytes.
        junk.setJunkSize(300L << 20);
        junk.setChild(true);
        junk.setJunkType(GarbageType.TYPE_TEMP);
        // The insert runs on the io executor and get() waits for it, so the row is stored before
        // home reads it.
        io.submit(() -> JunkManager.getInstance(app).getJunkInfoDao().insert(junk)).get();
    }

    private static String text(CleanActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheDevicesStorageMemoryJunkAndAppCount() throws Exception {
        // Storage: 64 GB of which 16 GB free; memory: 3.5 of 4 GB in use; 300 MB of junk stored, readable
        // with all-files access; two launchable apps.
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // Counts are in BLOCK_SIZE blocks: 64 GB total, 0 free, 16 GB available; home shows 64 -
        // 16 = 48 GB used, and 48/64 is 75 percent.
        ShadowStatFs.registerStats(storage, (int) (64 * GB / ShadowStatFs.BLOCK_SIZE), 0, (int) (16 * GB / ShadowStatFs.BLOCK_SIZE));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4 * GB;
        // 3.5 GB of 4 GB in use is 87.5 percent, shown as 87, so the prompt truncates rather than
        // rounds.
        memory.availMem = GB / 2;
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowEnvironment.addExternalDir(storage.getPath());
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        storeJunk(storage);
        installApp("com.example.notes");
        installApp("com.example.maps");

        CleanActivity home = startHome();

        assertEquals("75", text(home, R.id.tv_percent));
        assertEquals("48.0GB / 64.0GB", text(home, R.id.tv_storage_detail));
        assertEquals("Memory used: 3.5GB/ 4.0GB", text(home, R.id.tv_storage_info));
        assertEquals("87% of memory in use", text(home, R.id.tv_boost_prompt));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_boost_prompt).getVisibility());
        assertEquals("300MB of junk to clean", text(home, R.id.tv_junk_size));
        assertEquals("2 apps", text(home, R.id.tv_app_count));

        // An installed app reaches the count through the package monitor's 1143.
        installApp("com.example.mail");
        // The broadcast stands in for the system's package-added notice; settle then waits for the
        // recount on io and its result on main.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
        settle();
        assertEquals("3 apps", text(home, R.id.tv_app_count));
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CleanActivity home = startHome();

        home.findViewById(R.id.progress_arc).performClick();
        // Tapping the arc starts the scan, tagged with its source.
        Intent clean = shadowOf(app).getNextStartedActivity();
        assertEquals(OuterCleanActivity.class.getName(), clean.getComponent().getClassName());
        assertEquals("home_clean_circle", clean.getStringExtra("clean_from"));

        // A second tap on boost within a second is not taken.
        home.findViewById(R.id.btn_phone_boost).performClick();
        home.findViewById(R.id.btn_phone_boost).performClick();
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(PhoneBoostActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals("home_boost_btn", boost.getStringExtra("clean_from"));
        // Null proves the second boost tap started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        home.findViewById(R.id.layout_app_manager).performClick();
        settle();
        // The app manager replaces home's fragment in the content container and records where it
        // was opened from.
        AppManagerFragment manager = (AppManagerFragment) home.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("clean_home_page", manager.sourceFrom);
        // Back returns home.
        home.onBackPressed();
        settle();
        // After back, the content container again holds home's fragment.
        assertTrue(home.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof HomeCleanFragment);
    }

    @Test
    public void homeLeftBeforeItsJunkSizeIsReadDoesNotTakeIt() throws Exception {
        storeJunk(Environment.getExternalStorageDirectory());
        // The io thread is held until home has been left.
        CountDownLatch held = new CountDownLatch(1);
        // This task occupies the only io thread, so home's junk-size read queues behind it and
        // cannot run while home is alive.
        io.submit(() -> { held.await(); return null; });
        ActivityController<CleanActivity> controller = Robolectric.buildActivity(CleanActivity.class).setup();
        HomeCleanFragment home = (HomeCleanFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);

        // Home is destroyed while its read is still queued; releasing the latch afterwards lets
        // the read finish and post its result to a home that is gone.
        controller.pause().stop().destroy();
        held.countDown();
        settle();

        // junkBytes stays 0: the result arriving after destroy is dropped, not applied.
        assertEquals(0, home.junkBytes);
    }
}
