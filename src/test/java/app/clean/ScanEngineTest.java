/*
 * Exercises AppConfig's junk scan engine directly, without any screen. setUp holds every AsyncTask
 * runnable in a list instead of running it and adds a Recorder to the engine's listeners. A test
 * then calls startScan and runs runScans, which runs each held task on its own thread one after
 * another and then idles the main looper for the callbacks posted there. Fixtures are files
 * written to emulated external storage, APK archive info and installed packages set on the shadow
 * package manager, and uninstall rules stored in Room from a worker thread. Two further tests
 * cover cancelling and the time limit, which a TestScheduler drives, and one covers ApkScanTask's
 * ordering on its own.
 */
package app.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.junk.model.JunkItem;
import app.junk.scan.ApkScanTask;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import snap.clean.boost.fast.security.master.database.room.AppJunkRule;
import snap.clean.boost.fast.security.master.database.room.CleanDatabase;
import snap.clean.boost.fast.security.master.database.room.CleanRule;
import snap.clean.boost.fast.security.master.database.room.GarbageType;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;

/** The junk scan engine: AppConfig.startScan's three scans and what they tell a registered screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanEngineTest {
    private Context context;
    private File root;
    /** The scans' background work, held until the test runs it (AsyncTask's executor). */
    private final List<Runnable> held = new ArrayList<>();
    private final Recorder recorder = new Recorder();

    /** A screen as the engine sees it: everything it is told, in order. */
    static class Recorder implements AppConfig.ScanCallback {
        /**
         * The collections are concurrent because the callbacks can come from the worker threads
         * that run the scans.
         */
        final List<JunkInfo> found = new CopyOnWriteArrayList<>();
        final List<Integer> states = new CopyOnWriteArrayList<>();
        final List<GarbageType> groupsEnded = new CopyOnWriteArrayList<>();
        /**
         * Keeps only the latest fraction for each key, so a finished scan shows 1.
         */
        final Map<Integer, Float> progress = new ConcurrentHashMap<>();
        final List<String> paths = new CopyOnWriteArrayList<>();
        /**
         * A plain int. The test reads it only after every worker has been joined, and join makes
         * the workers' writes visible.
         */
        int starts;

        @Override public void onScanStart() { starts++; }
        @Override public void onAppCacheScanned(JunkInfo info) { found.add(info); }
        @Override public void onRuleJunkScanned(JunkInfo info) { found.add(info); }
        @Override public void onJunkScanned(JunkInfo info) { found.add(info); }
        @Override public void onScanProgress(int what, float fraction) { progress.put(what, fraction); }
        @Override public void updateScanPath(String path) { paths.add(path); }
        /**
         * Only the group's type is kept; the state passed with it is dropped.
         */
        @Override public void updateGroupState(GarbageType type, int state) { groupsEnded.add(type); }
        @Override public void updateScanState(int state) { states.add(state); }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
        // Every AsyncTask submission lands in held, and nothing runs until runScans.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // listeners is a public list on the singleton, so the recorder is added to it directly.
        AppConfig.getInstance().listeners.add(recorder);
    }

    @After
    public void tearDown() {
        // Only the timeout test installs a computation hook, but resetting after every test keeps
        // its TestScheduler out of later tests.
        RxJavaHooks.reset();
    }

    private File write(String path, int bytes) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes zero bytes, so the file's length equals the count asked for.
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** An .apk whose archive the package manager reads as this package and version. */
    private File apk(String path, int bytes, String pkg, int versionCode) throws IOException {
        File file = write(path, bytes);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // Keyed by the absolute path, so the scanner must look the archive up by that same path.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
        return file;
    }

    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private void storeRules(AppJunkRule... rules) throws Exception {
        // Room refuses the main thread, so the insert runs on a fresh executor. blockingAwait
        // finishes the insert inside that task, and get() waits for the task.
        Executors.newSingleThreadExecutor().submit(() -> CleanDatabase.Companion.getInstance(context)
                .junkRuleDao().insertAll(Arrays.asList(rules)).blockingAwait()).get();
    }

    private static AppJunkRule rule(String pkg, String type, String path) {
        CleanRule rule = new CleanRule();
        rule.type = type;
        rule.path = path;
        // One AppJunkRule per package, holding a single CleanRule with the given type and path.
        return new AppJunkRule(pkg, 1, 1L, pkg, Collections.singletonList(rule));
    }

    /** Runs the held scans on worker threads (Room refuses the main one), then their ends on the main looper. */
    private void runScans() throws InterruptedException {
        while (!held.isEmpty()) {
            // remove(0) takes the tasks in the order they were submitted, and join runs them one
            // at a time. A task that submits more work appends it to held, and the same loop picks
            // it up.
            Thread worker = new Thread(held.remove(0));
            worker.start();
            worker.join();
        }
        // Whatever the tasks posted to the main looper runs only here, after every worker has
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JunkInfo reported(File file) {
        for (JunkInfo info : recorder.found) {
            if (file.getAbsolutePath().equals(info.getPath())) {
                return info;
            }
        }
        // Fails with the file's name rather than leaving the caller to hit a null.
        throw new AssertionError("not reported: " + file);
    }

    private void assertReported(File file, GarbageType type, long size, boolean checked) {
        JunkInfo info = reported(file);
        assertEquals(type, info.getJunkType());
        assertEquals(size, info.getJunkSize());
        assertEquals(checked, info.isCheck());
    }

    @Test
    public void oneScanReportsEachKindOfJunkAndAllDoneOnce() throws Exception {
        install("com.example.kept", 5);
        // Installed at version 5 while the archive says 4. This APK is expected to come back
        // checked, and the APK of the absent package unchecked.
        File kept = apk("Download/kept.apk", 300, "com.example.kept", 4);
        File fresh = apk("Download/new.apk", 400, "com.example.absent", 1);
        File log = write("logs/app.log", 50);
        File tmp = write("a/b/x.tmp", 60);
        // Covered by the rule of com.example.gone, which isn't installed. The entry reported is
        // the folder, not this file.
        File residue = write("gone/data/file.bin", 70);
        // Covered by the rule of com.example.kept, which is installed, so it must not be reported.
        File keptData = write("kept/data/file.bin", 90);
        File cache = write("Android/data/com.example.kept/cache/c.bin", 80);
        storeRules(rule("com.example.gone", "uninstall", "/gone/data"),
                rule("com.example.kept", "uninstall", "/kept/data"));

        AppConfig config = AppConfig.getInstance();
        config.startScan();
        // isScanning is already true on return from startScan, before any held task has run.
        assertTrue(config.isScanning);
        runScans();

        // Three scans give one start and, below, a single final state, so the end is told once and
        // not once per scan.
        assertEquals(1, recorder.starts);
        assertReported(kept, GarbageType.TYPE_APK, 300, true);
        assertReported(fresh, GarbageType.TYPE_APK, 400, false);
        assertReported(log, GarbageType.TYPE_AD, 50, true);
        assertReported(tmp, GarbageType.TYPE_TEMP, 60, true);
        // The residue entry is the rule's folder, sized by the 70-byte file inside it.
        assertReported(residue.getParentFile(), GarbageType.TYPE_UNINSTALL, 70, true);
        // The rule of an installed package leaves its files alone.
        for (JunkInfo info : recorder.found) {
            assertFalse(info.getPath() != null && info.getPath().startsWith(keptData.getParent()));
        }
        // The app cache comes as one entry per app, the cache folder its child.
        JunkInfo appCache = null;
        for (JunkInfo info : recorder.found) {
            if (info.getJunkType() == GarbageType.TYPE_APP_CACHE) {
                appCache = info;
            }
        }
        assertEquals("com.example.kept", appCache.getPackageName());
        assertEquals(80, appCache.getJunkSize());
        // The child is the cache folder, one level above c.bin.
        assertEquals(cache.getParent(), appCache.getChildren().get(0).getPath());

        // Each scan's progress reached its end, and the screen was told where the scans were.
        Map<Integer, Float> ended = new HashMap<>();
        ended.put(1, 1f);
        ended.put(2, 1f);
        ended.put(3, 1f);
        assertEquals(ended, recorder.progress);
        // For the rule scan the path reported is the package name, not a file path.
        assertTrue(recorder.paths.containsAll(Arrays.asList(cache.getParent(), log.getAbsolutePath(), "com.example.gone")));
        assertEquals(Collections.singletonList(2), recorder.states);
        assertTrue(recorder.groupsEnded.containsAll(Arrays.asList(GarbageType.TYPE_APP_CACHE, GarbageType.TYPE_UNINSTALL)));
        assertFalse(config.isScanning);
        assertTrue(config.isAllSucceed());
    }

    @Test
    public void cancelAllStopsTheScansAndEndsOnce() throws Exception {
        write("logs/app.log", 50);
        AppConfig config = AppConfig.getInstance();
        config.startScan();

        // Cancelled before any held task runs, so the tasks start already cancelled and report
        // nothing.
        config.cancelAll();
        runScans();

        assertTrue(config.cacheTask.isCancelled() && config.overallTask.isCancelled() && config.ruleTask.isCancelled());
        assertTrue(recorder.found.isEmpty());
        // A cancel still ends with a single state, but a different one from a finished scan.
        assertEquals(Collections.singletonList(6), recorder.states);
        assertFalse(config.isScanning);
        assertFalse(config.isAllSucceed());
    }

    @Test
    public void scansThatOutliveTheirTimeAreStoppedAndEndOnce() {
        TestScheduler clock = new TestScheduler();
        // Timers on the computation scheduler now move only when the test advances the clock.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        AppConfig config = AppConfig.getInstance();
        // runScans is never called, so the held tasks never run and only the timers can end the
        // scan.
        config.startScan();

        // At 50 seconds the cache and overall tasks are already cancelled, but no end state has
        // been reported yet.
        clock.advanceTimeBy(50, TimeUnit.SECONDS);
        assertTrue(config.cacheTask.isCancelled() && config.overallTask.isCancelled());
        assertTrue(recorder.states.isEmpty());
        // At 60 seconds in all, the single end state arrives, the same one a normal finish gives.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(2), recorder.states);
        assertFalse(config.isScanning);
    }

    @Test
    public void apkScanReportsEachApkWithItsPackageLargestFirst() throws Exception {
        File small = apk("Download/small.apk", 100, "com.example.small", 1);
        File large = apk("a/b/c/large.apk", 500, "com.example.large", 1);
        // Not an .apk, so it is skipped although it is the largest file.
        write("Download/notes.txt", 700);
        List<List<JunkItem>> reports = new ArrayList<>();

        // Runs alone, outside startScan; its callback receives the whole list in one call.
        new ApkScanTask(reports::add).execute();
        runScans();

        assertEquals(1, reports.size());
        List<JunkItem> apks = reports.get(0);
        assertEquals(2, apks.size());
        // Largest first (500 before 100), whatever the folder depth. filePath holds the file and
        // path holds the package name.
        assertEquals(large.getAbsolutePath(), apks.get(0).filePath);
        assertEquals("com.example.large", apks.get(0).path);
        assertEquals(500, apks.get(0).size);
        assertEquals(small.getAbsolutePath(), apks.get(1).filePath);
        assertEquals("com.example.small", apks.get(1).path);
        assertEquals(100, apks.get(1).size);
    }
}
