package snap.clean.boost.fast.security.master;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.List;

import app.channel.SharedPrefs;
import app.clean.AppConfig;
import app.clean.JunkRepository;
import app.clean.ProcessCleaner;
import app.junk.manager.JunkManager;
import snap.clean.boost.fast.security.master.database.room.CleanDatabase;
import snap.clean.boost.fast.security.master.util.AppUtil;

/**
 * The app as Robolectric hosts it in tests (Robolectric picks a "Test" + application class by
 * name). It adds what the host does not do by itself: a process starts with none of the app's
 * singletons (Robolectric keeps static state from one test to the next), and WorkManager is
 * started the way its manifest provider starts it on a device, on an in-memory database, with
 * the work it is handed held in {@link #pendingWork} until a test runs it.
 */
public class TestCleanApplication extends CleanApplication {
    public static final List<Runnable> pendingWork = new ArrayList<>();

    @Override
    public void onCreate() {
        resetProcessState();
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

    private static void resetProcessState() {
        pendingWork.clear();
        if (CleanDatabase.INSTANCE != null) {
            CleanDatabase.INSTANCE.close();
            CleanDatabase.INSTANCE = null;
        }
        JunkManager.instance = null;
        JunkRepository.instance = null;
        AppConfig.instance = null;
        ProcessCleaner.instance = null;
        SharedPrefs.prefs = null;
        SharedPrefs.junkAppInfos.clear();
        SharedPrefs.systemAppInfos.clear();
        AppUtil.cachedApps.clear();
        AppUtil.cachedPackageNames.clear();
    }
}
