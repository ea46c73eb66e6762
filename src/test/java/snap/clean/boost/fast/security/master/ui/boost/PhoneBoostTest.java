/*
 * Runs phone boost against an ActivityManager shadow whose kills remove a process and give its
 * memory back. runningApp installs packages with cached processes. boost() starts
 * PhoneBoostActivity from an intent made by home's button, the notification receiver or the /boost
 * link. It then drains the single io worker and advances the main looper past the loading
 * animation. Tests check which packages were killed and on what thread, which result fragment
 * shows, its texts and last_phone_boost_time. setUp resets the shadow's static state and swaps the
 * Rx io scheduler and Lottie's executor, and tearDown puts both back.
 */
package snap.clean.boost.fast.security.master.ui.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.channel.SharedPrefs;
import app.ui.boost.result.BoostAnimFragment;
import app.ui.boost.result.BoostNoAdFragment;
import app.ui.boost.result.BoostProgressFragment;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import snap.clean.boost.fast.security.master.CleanActivity;
import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.notify.NotificationClickReceiver;
import snap.clean.boost.fast.security.master.ui.IntentActivity;

/** Phone boost, from home's Boost button, the boost notification and the /boost link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostTest.FreeingActivityManager.class)
public class PhoneBoostTest {
    /**
     * Bytes in a mebibyte (1,048,576); sizes below are multiples of it as longs, such as 300 * MB.
     */
    private static final long MB = 1024 * 1024;

    /**
     * A device whose memory follows its processes: killing a package's background process drops
     * it from the running list and returns its memory to the available pool. (Robolectric's own
     * shadow keeps memory fixed and only remembers the last package named.)
     */
    @Implements(ActivityManager.class)
    public static class FreeingActivityManager extends ShadowActivityManager {
        /**
         * Static, so the test can fill and read it without holding the shadow instance. It maps a
         * package to the bytes its process holds.
         */
        static final Map<String, Long> processMemory = new HashMap<>();
        /**
         * Synchronized because the kills run on the io worker while the test reads the list.
         */
        static final List<String> killed = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile because the worker writes it and the test reads it. It is OR-ed, so a single
         * main-thread kill stays recorded.
         */
        static volatile boolean killedOnMainThread;

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
            killedOnMainThread |= Looper.myLooper() == Looper.getMainLooper();
            // Removing the entry means a second kill of the same package frees nothing. A package
            // never given memory returns here, with memory and processes unchanged.
            Long memory = processMemory.remove(packageName);
            if (memory == null) {
                return;
            }
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            getMemoryInfo(info);
            // For example, 1024 MB available plus a 300 MB process killed gives 1324 MB.
            info.availMem += memory;
            setMemoryInfo(info);
            List<RunningAppProcessInfo> left = new ArrayList<>();
            for (RunningAppProcessInfo process : getRunningAppProcesses()) {
                // runningApp names each process after its package, so this drops exactly the
                // killed package's process.
                if (!packageName.equals(process.processName)) {
                    left.add(process);
                }
            }
            setProcesses(left);
        }
    }

    /**
     * One thread runs tasks in order, so waiting on an empty task also waits for every scan
     * submitted before it.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    /**
     * Kept so tearDown can put Lottie's own executor back.
     */
    private final Executor lottieExecutor = LottieTask.EXECUTOR;
    /**
     * Gives each process its own pid: 1000, then 1001, and so on.
     */
    private int processCount;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The shadow's state is static and would otherwise carry over from the previous test.
        FreeingActivityManager.processMemory.clear();
        FreeingActivityManager.killed.clear();
        FreeingActivityManager.killedOnMainThread = false;
        // The memory scan runs on Rx's io scheduler; a single worker lets the test wait for it.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.from(io));
        // The animations load in line, so their results wait on the main looper like the rest.
        LottieTask.EXECUTOR = Runnable::run;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The device starts with 4096 MB in total and 1024 MB available.
        info.totalMem = 4096 * MB;
        info.availMem = 1024 * MB;
        shadowOf(activityManager()).setMemoryInfo(info);
        // Sets the guide-page key so the launcher screen opens as it does after the first-run
        // guide.
        SharedPrefs.getPrefs().edit().putBoolean("key.has_enter_guide_page", true).apply();
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
        LottieTask.EXECUTOR = lottieExecutor;
        // Stops the worker thread so it does not outlive the test.
        io.shutdownNow();
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Installs an app with a background process holding the given memory. */
    private void runningApp(String packageName, boolean system, long memory) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        if (system) {
            info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        }
        shadowOf(context.getPackageManager()).installPackage(info);
        RunningAppProcessInfo process = new RunningAppProcessInfo(packageName, 1000 + processCount++, new String[]{packageName});
        // Cached importance marks the process as background, the kind boost goes after.
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Copied from the current list so processes added by earlier calls stay running.
        List<RunningAppProcessInfo> processes = new ArrayList<>(activityManager().getRunningAppProcesses());
        processes.add(process);
        shadowOf(activityManager()).setProcesses(processes);
        FreeingActivityManager.processMemory.put(packageName, memory);
    }

    /** Starts the boost screen as the intent says, then lets the memory scan and the screens run. */
    private PhoneBoostActivity boost(Intent intent) throws Exception {
        assertEquals(PhoneBoostActivity.class.getName(), intent.getComponent().getClassName());
        PhoneBoostActivity activity = Robolectric.buildActivity(PhoneBoostActivity.class, intent).setup().get();
        // Blocks until the memory scan queued on the io worker has run.
        io.submit(() -> { }).get();
        // Past the loading animation (4 s), whose two-thirds point shows the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return activity;
    }

    private static Fragment shown(PhoneBoostActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String text(PhoneBoostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent fromNotification() {
        // The receiver turns the boost-notify action into a start of the boost screen, which is
        // popped from the application's started intents.
        new NotificationClickReceiver().onReceive(context, new Intent("phoenix.intent.action.BOOST_NOTIFY"));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void boostFromHomeKillsTheBackgroundAppsAndShowsTheFreedSize() throws Exception {
        runningApp("com.example.music", false, 300 * MB);
        runningApp("com.example.chat", false, 200 * MB);
        // Two user apps hold 500 MB between them; the system app's 100 MB must be left alone.
        runningApp("com.android.phone", true, 100 * MB);
        CleanActivity home = Robolectric.buildActivity(CleanActivity.class).setup().get();
        home.findViewById(R.id.btn_phone_boost).performClick();
        long start = System.currentTimeMillis();

        PhoneBoostActivity activity = boost(shadowOf(home).getNextStartedActivity());

        // Only the non-system packages are killed, and never on the main thread.
        assertTrue(FreeingActivityManager.killed.containsAll(Arrays.asList("com.example.music", "com.example.chat")));
        assertFalse(FreeingActivityManager.killed.contains("com.android.phone"));
        assertFalse(FreeingActivityManager.killedOnMainThread);
        assertTrue(shown(activity) instanceof BoostProgressFragment);
        // The shown size is 300 + 200 = 500 MB; the system app's memory is not counted.
        assertEquals("500", text(activity, R.id.boost_result_value));
        assertEquals("MB", text(activity, R.id.boost_result_unit));
        // The boost time is stored at or after the moment of the click.
        assertTrue(SharedPrefs.getPrefs().getLong("last_phone_boost_time", 0) >= start);
    }

    @Test
    public void aSecondBoostAtOnceShowsAlreadyBoostedAndItsButtonCloses() throws Exception {
        runningApp("com.example.music", false, 300 * MB);
        boost(fromNotification());
        // Cleared so that only the second boost's kills are counted below.
        FreeingActivityManager.killed.clear();

        // The /boost link, right after.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cleaner://snap.clean.boost.fast.security.master/boost"));
        IntentActivity router = Robolectric.buildActivity(IntentActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Started intents come back newest first: the boost screen, started after the main screen,
        // is taken first.
        PhoneBoostActivity activity = boost(shadowOf(router).getNextStartedActivity());
        assertEquals(CleanActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());

        // A boost right after another one kills nothing and shows the already-boosted result
        // instead.
        assertTrue(shown(activity) instanceof BoostAnimFragment);
        assertEquals(0, FreeingActivityManager.killed.size());
        assertEquals(context.getString(R.string.boost_already), text(activity, R.id.boost_action));
        activity.findViewById(R.id.boost_action).performClick();
        // The already-boosted button closes the boost screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoBackgroundAppTheNoBoostScreenShows() throws Exception {
        // No background process is running here, so there is nothing to kill.
        PhoneBoostActivity activity = boost(fromNotification());

        assertTrue(shown(activity) instanceof BoostNoAdFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boost_result_area).getVisibility());
        // The boost time is recorded even when nothing was freed.
        assertTrue(SharedPrefs.getPrefs().getLong("last_phone_boost_time", 0) > 0);
    }
}
