/*
 * Takes the scan-and-clean screen through its user paths, with the real scans, the Room store and
 * the clean running on their own threads. Each test builds fixtures in emulated external storage
 * and the shadow package manager. It then opens the screen from home's Clean button, from the scan
 * deep link or through Navigator. Robolectric only records activity starts, so follow builds each
 * started activity from its recorded intent. runUntil polls a condition while moving the main
 * looper's clock forward, since the background work posts its results there. Assertions read the
 * fragment's views and adapter, the files left on disk and SharedPrefs.
 */
package app.clean.scan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.entity.node.BaseNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.channel.SharedPrefs;
import app.clean.AppConfig;
import app.clean.model.group.ScanItem;
import app.core.Navigator;
import snap.clean.boost.fast.security.master.CleanActivity;
import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.database.room.AppJunkRule;
import snap.clean.boost.fast.security.master.database.room.CleanDatabase;
import snap.clean.boost.fast.security.master.database.room.CleanRule;
import snap.clean.boost.fast.security.master.ui.IntentActivity;
import snap.clean.boost.fast.security.master.ui.OuterCleanActivity;
import snap.clean.boost.fast.security.master.util.AppUtil;

/** The scan and clean screen, from home's Clean (or the /scan link) to the result. */
@RunWith(RobolectricTestRunner.class)
public class ScanScreenTest {
    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPrefs.getPrefs().edit().putBoolean("key.has_enter_guide_page", true).commit();
    }

    private File write(String path, int bytes) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** An .apk of a package that isn't installed: found, but left unchecked. */
    private File apkOfAbsentPackage(String path, int bytes) throws IOException {
        File file = write(path, bytes);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.absent";
        info.versionCode = 1;
        // Nothing installs com.example.absent, so the scan can't match this archive to an
        // installed app.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
        return file;
    }

    /** An installed app whose cache folder in external storage holds this many bytes. */
    private void installWithCache(String pkg, int bytes) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The file goes in the package's cache folder under Android/data, which the app cache scan
        // reports as that app's cache.
        write("Android/data/" + pkg + "/cache/c.bin", bytes);
    }

    /** A stored rule: this folder is what the package leaves behind once it is uninstalled. */
    private void storeUninstallRule(String pkg, String path) throws Exception {
        CleanRule rule = new CleanRule();
        rule.type = "uninstall";
        rule.path = path;
        AppJunkRule appRule = new AppJunkRule(pkg, 1, 1L, pkg, Collections.singletonList(rule));
        // Inserted off the main thread, which Room refuses, and awaited before the test goes on.
        Executors.newSingleThreadExecutor().submit(() -> CleanDatabase.Companion.getInstance(app)
                .junkRuleDao().insertAll(Collections.singletonList(appRule)).blockingAwait()).get();
    }

    /** Starts the screen that the given context asked for last, as the system would. */
    private static <T extends Activity> T follow(android.content.Context from, Class<T> type) {
        // getNextStartedActivity takes one recorded start off the shadow's queue, so each call
        // uses it up.
        Intent next = shadowOf((android.content.ContextWrapper) from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Home's Clean. */
    private ScanFragment openCleanFromHome() {
        CleanActivity home = Robolectric.buildActivity(CleanActivity.class).setup().get();
        // The click only records a start of OuterCleanActivity; follow builds that activity, and
        // shown reads the fragment it placed.
        home.findViewById(R.id.btn_clean).performClick();
        return (ScanFragment) shown(follow(home, OuterCleanActivity.class));
    }

    private static Fragment shown(FragmentActivity activity) {
        // The screens put their fragment in the content view, so it is found by that id.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Runs the main looper and its clock while the scans, the store and the clean work on their threads. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 100 ms on the looper clock, which is up to 60 seconds. The real 5
        // ms sleep in each round gives the worker threads time to run.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        // Checked once more, so a timeout fails here rather than in a later assertion.
        assertTrue(done.getAsBoolean());
    }

    /** Until the found groups are listed and the button offers to clean them; then a frame lays the rows out. */
    private static void scanToTheEnd(ScanFragment scan) throws InterruptedException {
        runUntil(() -> scan.cleanButton.getText().toString().startsWith("Clean "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View row(ScanFragment scan, String title) {
        // Only children the RecyclerView has laid out are searched, so a row that isn't laid out
        // is not found.
        for (int i = 0; i < scan.recyclerView.getChildCount(); i++) {
            View row = scan.recyclerView.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_item_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static boolean resultShown(ScanFragment scan) {
        // A clean ends on one of two views: the result with a freed total, or the empty one.
        return scan.resultContainer.getVisibility() == View.VISIBLE || scan.emptyContainer.getVisibility() == View.VISIBLE;
    }

    private static List<String> groups(ScanFragment scan) {
        List<String> groups = new ArrayList<>();
        for (BaseNode node : scan.adapter.getData()) {
            ScanItem group = (ScanItem) node;
            // Gives strings such as "App cache 3000", or "APK files 0 scanning" while the group's
            // expandState is 1.
            groups.add(group.title + " " + group.totalSize + (group.expandState == 1 ? " scanning" : ""));
        }
        return groups;
    }

    private static String size(long bytes) {
        // Uses the app's own formatter, so the expected text has the same units and rounding as
        // the screen.
        return AppUtil.formatSizeBytes(new BigDecimal(bytes));
    }

    @Test
    public void cleanFromHomeListsGroupsThenDeletesTheCheckedFilesAndShowsTheFreedTotal() throws Exception {
        installWithCache("com.example.app", 3000);
        File cache = new File(root, "Android/data/com.example.app/cache");
        File log = write("logs/app.log", 5000);
        File residue = write("gone/data/file.bin", 2000).getParentFile();
        storeUninstallRule("com.example.gone", "/gone/data");
        File tmp = write("cache/x.tmp", 7000);
        // 9000 bytes that are found but left unchecked, so they are neither counted in the clean
        // total nor deleted.
        File apk = apkOfAbsentPackage("Download/new.apk", 9000);

        ScanFragment scan = openCleanFromHome();
        scanToTheEnd(scan);

        // The groups come in a fixed order with their byte totals, and the unchecked APK group
        // still shows its 9000.
        assertEquals(Arrays.asList("App cache 3000", "Ad junk and logs 5000", "Uninstall residue 2000",
                "Temporary files 7000", "APK files 9000"), groups(scan));
        assertEquals(size(3000), ((TextView) row(scan, "App cache").findViewById(R.id.tv_scanresult_size)).getText().toString());
        // A tap on a group opens it: its app's row shows under it.
        row(scan, "App cache").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The child row's title is the package name.
        assertEquals(size(3000), ((TextView) row(scan, "com.example.app").findViewById(R.id.tv_scanresult_size)).getText().toString());
        // 17000 = 3000 + 5000 + 2000 + 7000: every checked group, without the unchecked 9000-byte
        // APK.
        assertEquals("Clean " + size(17000), scan.cleanButton.getText().toString());

        SharedPrefs.getPrefs().edit().remove("clean_time").commit();
        scan.cleanButton.performClick();
        // The list now holds the rows being cleaned; the totals are counted again, from its groups.
        assertEquals("0 0", scan.adapter.totalSize + " " + scan.adapter.selectedSize);
        // The clean runs on background threads, so the looper is turned until a result view shows.
        runUntil(() -> resultShown(scan));

        for (File cleaned : Arrays.asList(cache, log, residue, tmp)) {
            assertFalse(cleaned.exists());
        }
        assertTrue(apk.exists());
        assertEquals(View.VISIBLE, scan.resultContainer.getVisibility());
        // The value and the unit are in two views; joined, they match the formatted 17000 bytes.
        assertEquals(size(17000), scan.finishValueView.getText().toString() + scan.finishUnitView.getText());
        // Set after this clean, in which every checked group was deleted; the partial clean in the
        // next test leaves this key unset.
        assertTrue(SharedPrefs.getPrefs().getLong("all_clean_time", 0) > 0);
        assertTrue(SharedPrefs.getLastCleanTime() > 0);

        // A tap on the tip closes the screen.
        scan.cacheTip.performClick();
        assertTrue(scan.getActivity().isFinishing());
    }

    @Test
    public void anUncheckedGroupStaysAndThePartialCleanIsNotTakenForAFullOne() throws Exception {
        File log = write("logs/app.log", 5000);
        File tmp = write("cache/x.tmp", 7000);
        ScanFragment scan = openCleanFromHome();
        scanToTheEnd(scan);

        // Unchecking Temporary files drops the button's total from 12000 to 5000.
        row(scan, "Temporary files").findViewById(R.id.fl_group_checkbox).performClick();
        assertEquals("Clean " + size(5000), scan.cleanButton.getText().toString());
        scan.cleanButton.performClick();
        runUntil(() -> resultShown(scan));

        assertFalse(log.exists());
        assertTrue(tmp.exists());
        assertEquals(size(5000), scan.finishValueView.getText().toString() + scan.finishUnitView.getText());
        // With one group left unchecked, the clean does not write all_clean_time, so it reads as
        // the default 0.
        assertEquals(0, SharedPrefs.getPrefs().getLong("all_clean_time", 0));
    }

    @Test
    public void scanLinkWithNoJunkShowsTheEmptyResult() throws Exception {
        // The link goes to IntentActivity, and follow checks that it starts OuterCleanActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cleaner://snap.clean.boost.fast.security.master/scan"));
        IntentActivity linkActivity = Robolectric.buildActivity(IntentActivity.class, link).setup().get();
        // 200 ms of looper time, so the start that IntentActivity posts has run before follow
        // reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ScanFragment scan = (ScanFragment) shown(follow(linkActivity, OuterCleanActivity.class));

        // No files and no rules exist, so the scans find nothing and the screen ends on its empty
        // view.
        runUntil(() -> resultShown(scan));

        assertEquals(View.VISIBLE, scan.emptyContainer.getVisibility());
        assertEquals(View.GONE, scan.resultContainer.getVisibility());
        assertTrue(scan.adapter.getData().isEmpty());
    }

    @Test
    public void backDuringTheScanAsksAndCancelsOnConfirm() throws Exception {
        // The scans' work is held, so the scan is still running whatever the machine's speed.
        List<Runnable> held = Collections.synchronizedList(new ArrayList<>());
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        write("logs/app.log", 5000);
        ScanFragment scan = openCleanFromHome();
        AppConfig config = AppConfig.getInstance();
        // Waits until startScan has submitted its three tasks, then idles so the screen lists its
        // groups.
        runUntil(() -> held.size() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        // No scan task has run, so all five groups show 0 and are still scanning.
        assertEquals(Arrays.asList("App cache 0 scanning", "Ad junk and logs 0 scanning", "Uninstall residue 0 scanning",
                "Temporary files 0 scanning", "APK files 0 scanning"), groups(scan));
        // The wave goes on drawing when its view narrows under the moved front wave.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888));
        scan.waveView.layout(0, 0, 400, 100);
        while (scan.waveView.frontOffset < 300) scan.waveView.draw(canvas);
        scan.waveView.layout(0, 0, 100, 100);
        scan.waveView.draw(canvas);

        Activity activity = scan.getActivity();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back during a scan opens a dialog instead of leaving, and the test reads the newest
        // dialog shown.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.clean_finish_confirm), ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        // The positive button only closes the dialog, and the scan goes on.
        ask.findViewById(R.id.tv_positive).performClick();
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(config.isScanning);

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The negative button confirms leaving: the screen finishes and all three tasks are
        // cancelled.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_negative).performClick();
        // The cancel's end is posted to the main looper, so it is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertTrue(config.cacheTask.isCancelled() && config.overallTask.isCancelled() && config.ruleTask.isCancelled());
        assertFalse(config.isScanning);
    }

    @Test
    public void aRecentCleanOpensTheResultWithoutAScan() {
        // A timestamp of now makes the last full clean recent.
        SharedPrefs.getPrefs().edit().putLong("all_clean_time", System.currentTimeMillis()).commit();

        // Opened from the application context, so follow reads the recorded start from app.
        Navigator.INSTANCE.openOuterClean(app, "test");
        OuterCleanActivity activity = follow(app, OuterCleanActivity.class);

        // After a recent clean the screen shows CleanEmptyFragment, and no scan engine is created,
        // so AppConfig.instance stays null.
        assertTrue(shown(activity) instanceof CleanEmptyFragment);
        assertNull(AppConfig.instance);
        activity.findViewById(R.id.item_back_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
