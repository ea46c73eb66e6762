/*
 * Saves junk entries and cleaning rules through the app's stores and reads them back. setUp points
 * the io and main Rx schedulers at the trampoline so the stores' scheduled work runs in line on
 * the calling thread, and tearDown resets them. Each store call is wrapped in offMain, which runs
 * it away from the main thread. The junk helper builds entries and gives children an empty file,
 * since reads drop entries whose file is missing.
 */
package app.junk;

import static snap.clean.boost.fast.security.master.TestCleanApplication.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.clean.JunkRepository;
import app.junk.manager.JunkManager;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import snap.clean.boost.fast.security.master.database.room.AppJunkRule;
import snap.clean.boost.fast.security.master.database.room.CleanRule;
import snap.clean.boost.fast.security.master.database.room.GarbageType;
import snap.clean.boost.fast.security.master.database.room.JunkInfo;

@RunWith(RobolectricTestRunner.class)
public class JunkStoreTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The stores hand their writes to Rx schedulers; run them in line so the test sees them at once.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private JunkInfo junk(String path, long size, boolean child) throws Exception {
        File file = new File(path);
        // Children get a real empty file, with its parent directories, because a read leaves out
        // entries whose file is gone; parents get no file.
        if (child) {
            file.getParentFile().mkdirs();
            new FileOutputStream(file).close();
        }
        JunkInfo info = new JunkInfo();
        info.setPath(path);
        info.setJunkSize(size);
        info.setChild(child);
        info.setJunkType(GarbageType.TYPE_TEMP);
        return info;
    }

    /** The one stored parent; the list also holds each surviving child as an entry of its own. */
    private static JunkInfo storedParent(JunkManager manager) throws Exception {
        JunkInfo parent = null;
        // toBlocking().first() waits for the first list the read emits.
        for (JunkInfo info : offMain(() -> manager.getJunkListObservable().toBlocking().first())) {
            if (!info.isChild()) {
                // Fails if a second parent turns up, so the store must hold exactly one.
                assertEquals(null, parent);
                parent = info;
            }
        }
        // Null if the list held no parent at all.
        return parent;
    }

    @Test
    public void savedParentAndChildrenReadBackWithSummedSizes() throws Exception {
        File dir = context.getExternalFilesDir(null);
        // The parent's own size is 0, so the total of 350 comes from the children alone: 100 +
        // 250.
        JunkInfo parent = junk(dir + "/cache", 0, false);
        parent.addChild(junk(dir + "/cache/a.tmp", 100, true));
        parent.addChild(junk(dir + "/cache/b.tmp", 250, true));
        JunkManager manager = JunkManager.getInstance(context);

        offMain(() -> { manager.saveJunkInfo(parent); return null; });

        assertEquals(350L, (long) offMain(manager::computeTotalSize));
        JunkInfo stored = storedParent(manager);
        assertEquals(2, stored.getChildren().size());
        // Children keep the type they were saved with.
        assertEquals(GarbageType.TYPE_TEMP, stored.getChildren().get(0).getJunkType());
    }

    @Test
    public void storedJunkWhoseFileIsGoneIsLeftOut() throws Exception {
        File dir = context.getExternalFilesDir(null);
        JunkInfo parent = junk(dir + "/logs", 0, false);
        JunkInfo kept = junk(dir + "/logs/kept.log", 10, true);
        JunkInfo gone = junk(dir + "/logs/gone.log", 20, true);
        parent.addChild(kept);
        parent.addChild(gone);
        JunkManager manager = JunkManager.getInstance(context);
        offMain(() -> { manager.saveJunkInfo(parent); return null; });

        // The file behind one child is removed after saving, so only the read can leave it out.
        assertTrue(new File(gone.getPath()).delete());

        List<JunkInfo> stored = offMain(() -> manager.getJunkListObservable().toBlocking().first());
        for (JunkInfo info : stored) {
            // No entry in the flat list, parent or child, carries the deleted path.
            assertTrue(!info.getPath().equals(gone.getPath()));
        }
        // The parent keeps only the child whose file remains.
        assertEquals(1, storedParent(manager).getChildren().size());
        assertEquals(kept.getPath(), storedParent(manager).getChildren().get(0).getPath());
    }

    @Test
    public void rulesInsertAndReadBackWithTheInstalledPackageFilter() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // Only com.example.installed is installed; the other rule's package is not.
        shadowOf(context.getPackageManager()).installPackage(installed);
        CleanRule rule = new CleanRule();
        rule.path = "/example/cache";
        rule.type = "cache";
        List<AppJunkRule> rules = new ArrayList<>(Arrays.asList(
                new AppJunkRule("com.example.installed", 1, 2L, "Installed", Collections.singletonList(rule)),
                new AppJunkRule("com.example.gone", 1, 2L, "Gone", Collections.singletonList(rule))));
        JunkRepository repository = JunkRepository.getInstance(context);

        // With false only the installed package's rule is stored; inserting again with true adds
        // the one for the missing package, and the count of 2 shows the installed rule was not
        // stored twice.
        offMain(() -> { repository.insertRules(rules, false); return null; });
        List<AppJunkRule> stored = offMain(repository::getAllRules);
        assertEquals(1, stored.size());
        assertEquals("com.example.installed", stored.get(0).getPn());
        // The nested CleanRule is stored and read back with its path.
        assertEquals("/example/cache", stored.get(0).getRules().get(0).getPath());

        offMain(() -> { repository.insertRules(rules, true); return null; });
        assertEquals(2, offMain(repository::getAllRules).size());
    }
}
