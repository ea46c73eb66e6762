package snap.clean.boost.fast.security.master;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.channel.AnalyticsReporter;
import app.channel.SharedPrefs;
import app.channel.ThreadPools;
import app.clean.AppConfig;
import app.clean.JunkRepository;
import app.clean.ProcessCleaner;
import app.clean.context.DeviceIdProvider;
import app.junk.manager.JunkManager;
import app.network.rules.CleanRuleClient;
import app.prefs.PrefDelegate;
import snap.clean.boost.fast.security.master.database.room.CleanDatabase;
import snap.clean.boost.fast.security.master.util.AppUtil;
import udid.store.UdidManager;

/**
 * The app as Robolectric hosts it in tests (Robolectric picks a "Test" + application class by
 * name). It adds what the host does not do by itself: a process starts with none of the app's
 * singletons (Robolectric keeps static state from one test to the next), and WorkManager is
 * started the way its manifest provider starts it on a device, on an in-memory database, with
 * the work it is handed held in {@link #pendingWork} until a test runs it.
 */
public class TestCleanApplication extends CleanApplication {
    public static final List<Runnable> pendingWork = new ArrayList<>();
    /** The threads of the app's pool (ThreadPools.multiThreadPool), which {@link #awaitPool} joins. */
    private static final List<Thread> poolThreads = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        resetProcessState();
        // The pool's threads end once idle, so joining them waits for the work handed to the pool
        // (the start's reminder check, among others).
        ThreadPools.multiThreadPool.setThreadFactory(runnable -> {
            Thread thread = new Thread(runnable);
            poolThreads.add(thread);
            return thread;
        });
        ThreadPools.multiThreadPool.setKeepAliveTime(1, TimeUnit.MILLISECONDS);
        ThreadPools.multiThreadPool.allowCoreThreadTimeOut(true);
        Configuration configuration = new Configuration.Builder()
                .setExecutor(pendingWork::add).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        super.onCreate();
    }

    /** Runs the held work on a background thread (as WorkManager does) and waits for it. */
    public static void runPendingWork() throws InterruptedException {
        while (!pendingWork.isEmpty()) {
            Thread worker = new Thread(pendingWork.remove(0));
            worker.start();
            worker.join();
        }
    }

    /** Room refuses the main thread, which is the test's: store reads and writes run on a worker. */
    public static <T> T offMain(java.util.concurrent.Callable<T> call) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** Waits until the work handed to the app's pool so far has ended. */
    public static void awaitPool() throws InterruptedException {
        for (Thread thread : poolThreads) {
            thread.join();
            poolThreads.remove(thread);
        }
    }

    private static void resetProcessState() {
        pendingWork.clear();
        // An earlier test's pool work is not this one's: the host's reset between tests may have cut
        // its prefs write short, and such a thread never ends.
        poolThreads.clear();
        // Dropped, not closed: an earlier test's pool thread may still be opening it, and Room's
        // close waits for that open while the open waits for the close (a deadlock seen here).
        CleanDatabase.INSTANCE = null;
        JunkManager.instance = null;
        JunkRepository.instance = null;
        AppConfig.instance = null;
        ProcessCleaner.instance = null;
        app.clean.TaskRunner.instance = null;
        SharedPrefs.prefs = null;
        SharedPrefs.junkAppInfos.clear();
        SharedPrefs.systemAppInfos.clear();
        AppUtil.cachedApps.clear();
        AppUtil.cachedPackageNames.clear();
        AppUtil.sizeScanStarted = false;
        AppUtil.appScanRunning = false;
        // PackageMonitor.init registers its receiver only once per process: on the first app.
        try {
            java.lang.reflect.Field monitor = app.clean.PackageMonitor.class.getDeclaredField("instance");
            monitor.setAccessible(true);
            monitor.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The device id, analytics, the rule client and the crash handler a process starts without.
        UdidManager.cachedUdid = "";
        DeviceIdProvider.deviceId = null;
        AnalyticsReporter.sInitialized = false;
        // The analytics SDK's prefs loader: an earlier test's SDK thread may be left holding its
        // lock forever, in a prefs write that the host's reset of QueuedWork cut short.
        try {
            java.lang.reflect.Field loader = com.sensorsdata.analytics.android.sdk.data.PersistentLoader.class.getDeclaredField("instance");
            loader.setAccessible(true);
            loader.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        CleanRuleClient.instance = null;
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Home's one-second guard on the boost button is static.
        app.home.menu.HomeCleanFragment.lastClickTime = 0;
        // The reminder objects (Kotlin objects) hold their PrefDelegates' prefs from the first app
        // that read them: each delegate gets the prefs of this one.
        try {
            java.lang.reflect.Field prefs = PrefDelegate.class.getField("prefs");
            prefs.setAccessible(true);
            for (Object task : app.notification.TaskRunner.TASKS) {
                for (java.lang.reflect.Field field : task.getClass().getDeclaredFields()) {
                    if (field.getType() == PrefDelegate.class) {
                        field.setAccessible(true);
                        PrefDelegate<?> delegate = (PrefDelegate<?>) field.get(task);
                        prefs.set(delegate, new PrefDelegate<>(delegate.key, delegate.defaultValue).prefs);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
