/*
 * Checks that the scans queued at app start find junk on external storage and store it, that the
 * scan screen lists those stored results without starting its own scan, and that a failing worker
 * clears the overall success flag. Each test first seeds files, an installed package or a stored
 * rule, then runs the queued work and reads back the results. The Rx 2 io and main schedulers run
 * work in line, so store writes finish inside the worker. Rx 1's io scheduler runs on one thread
 * that the test can wait on. tearDown undoes all three hooks.
 */
package snap.clean.boost.fast.security.master.work;

import static snap.clean.boost.fast.security.master.TestCleanApplication.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.clean.AppConfig;
import app.clean.JunkRepository;
import app.clean.scan.ui.ScanFragment;
import app.junk.manager.JunkManager;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import rx.plugins.RxJavaHooks;
import snap.clean.boost.fast.security.master.TestCleanApplication;
import snap.clean.boost.fast.security.master.database.room.AppJunkRule;
import snap.clean.boost.fast.security.master.database.room.CleanRule;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;
import snap.clean.boost.fast.security.master.ui.OuterCleanActivity;

/** The background scans that the app's start queues through WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundScanTest {
    private Application app;
    /**
     * A single thread runs tasks in the order they were submitted, so waiting on any later task
     * proves that every earlier read queued on it has finished.
     */
    private final ExecutorService screenIo = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The stores hand their writes to Rx schedulers; run them in line on the worker's thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // The scan screen reads the store on Rx 1's io scheduler: one thread the test can wait on.
        RxJavaHooks.setOnIOScheduler(s -> rx.schedulers.Schedulers.from(screenIo));
    }

    @After
    public void tearDown() {
        // All three hooks are process-wide, so they must be reset or later tests in the same JVM
        // would keep the in-line schedulers.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        RxJavaHooks.reset();
        screenIo.shutdownNow();
    }

    /**
     * Creates the file under the external storage root, along with any missing parent directories,
     * and fills it with `bytes` zero bytes so that it has a size. It returns the file so a caller
     * can walk up to the directory the scan is expected to report.
     */
    private static File junkFile(String path, int bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /**
     * Wraps one CleanRule in a single AppJunkRule for package `pn` and stores it through offMain,
     * whose callable form needs the `return null`.
     */
    private void storeRule(String pn, String type, String path) throws Exception {
        CleanRule rule = new CleanRule();
        rule.type = type;
        rule.path = path;
        List<AppJunkRule> rules = new ArrayList<>(Collections.singletonList(
                new AppJunkRule(pn, 1, 1L, pn, Collections.singletonList(rule))));
        offMain(() -> { JunkRepository.getInstance(app).insertRules(rules, true); return null; });
    }

    /** The start posted ScanStarter: the first idle queues the three workers, which then run. */
    private static void runBackgroundScans() throws Exception {
        // The order matters: the idle must run first, since running pending work before it would
        // find nothing queued.
        shadowOf(Looper.getMainLooper()).idle();
        TestCleanApplication.runPendingWork();
    }

    /**
     * Flattens the groups in order: a group's own path is kept only when it is non-null, followed
     * by each child's path, which is added unchecked.
     */
    private static List<String> paths(List<JunkInfo> junk) {
        List<String> paths = new ArrayList<>();
        for (JunkInfo info : junk) {
            if (info.getPath() != null) {
                paths.add(info.getPath());
            }
            for (JunkInfo child : info.getChildren()) {
                paths.add(child.getPath());
            }
        }
        return paths;
    }

    @Test
    public void workersStoreWhatTheyFindAndTheScanScreenShowsItWithoutScanning() throws Exception {
        // The game package is installed, so the test expects its Android/data cache directory to
        // be reported as app cache.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        File cache = junkFile("Android/data/com.example.game/cache/tiles.bin", 300).getParentFile();
        File log = junkFile("Download/session.log", 40);
        File temp = junkFile("Download/upload.tmp", 50);
        // Walks two levels up from clip.bin to /OldPlayer, the path of the "uninstall" rule stored
        // for a package that is never installed.
        File leftover = junkFile("OldPlayer/clips/clip.bin", 70).getParentFile().getParentFile();
        storeRule("com.example.oldplayer", "uninstall", "/OldPlayer");

        runBackgroundScans();

        assertTrue(AppConfig.getInstance().isAllSucceed());
        // The checks use containsAll rather than equality, so other findings on the test storage
        // don't fail them; the message prints what was actually found.
        List<String> expected = Arrays.asList(cache.getPath(), log.getPath(), temp.getPath(), leftover.getPath());
        // toBlocking().first() waits for the store's first emission.
        List<String> stored = paths(offMain(() -> JunkManager.getInstance(app).getJunkListObservable().toBlocking().first()));
        assertTrue(stored.toString(), stored.containsAll(expected));

        OuterCleanActivity screen = Robolectric.buildActivity(OuterCleanActivity.class).setup().get();
        // The screen's store read runs on screenIo. Waiting on an empty task lets that read
        // finish, and the idle that follows delivers its results to the fragment.
        screenIo.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        ScanFragment fragment = (ScanFragment) screen.getSupportFragmentManager().findFragmentByTag(ScanFragment.class.getName());
        List<JunkInfo> listed = new ArrayList<>(fragment.junkGroup.appCacheList);
        listed.addAll(fragment.junkGroup.logList);
        listed.addAll(fragment.junkGroup.tempList);
        listed.addAll(fragment.junkGroup.otherList);
        assertTrue(paths(listed).toString(), paths(listed).containsAll(expected));
        // A false flag after the list is filled shows that the screen used the stored results
        // rather than starting a scan.
        assertFalse(AppConfig.getInstance().isScanning);
    }

    @Test
    public void aFailingWorkerLeavesIsAllSucceedFalse() throws Exception {
        AppConfig config = AppConfig.getInstance();
        // All three flags are set to true first, so a false value afterwards can only come from
        // the failing run.
        config.setAppCacheSucceed(true);
        config.setJunkRuleSucceed(true);
        config.setOverallSucceed(true);
        // A stored rule without a type makes the rule scan throw.
        storeRule("com.example.oldplayer", null, "/OldPlayer");

        runBackgroundScans();

        assertFalse(config.isAllSucceed());
        // assertEquals demands the exact value false; an entry that is absent (null) fails here
        // too.
        assertEquals(false, config.junkRuleSucceed.get(AppConfig.propertyRefs[1]));
    }
}
