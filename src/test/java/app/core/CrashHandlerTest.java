/*
 * Checks that the process-wide uncaught exception handler installed at app start writes a crash
 * log under external storage and still passes the throwable on to the handler it chains to. The
 * test swaps that chained handler for a recording lambda and crashes a fresh thread. It joins the
 * thread so the handler has finished, then inspects the crash directory and the recorded list.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionWritesOneCrashFileAndReachesThePreviousHandler() throws Exception {
        // The crash directory is read from external storage, so storage is marked mounted before
        // the crash happens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The app's start installed the crash handler; what it chains to is recorded here.
        CrashHandler handler = (CrashHandler) Thread.getDefaultUncaughtExceptionHandler();
        // Copy-on-write, since the chained handler runs on the crashing thread rather than the
        // test thread.
        List<Throwable> reached = new CopyOnWriteArrayList<>();
        handler.setDefaultHandler((thread, e) -> reached.add(e));
        IllegalStateException crash = new IllegalStateException("scan thread crashed");

        Thread thread = new Thread(() -> { throw crash; });
        thread.start();
        // join returns only after the dying thread has run its uncaught handler, so the file and
        // the list are complete when checked.
        thread.join();

        File[] logs = new File(Environment.getExternalStorageDirectory(), "SnapCleaner/crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().endsWith("_crash_log.txt"));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("scan thread crashed"));
        // assertSame rather than equals: the chained handler must receive the very throwable that
        // was thrown, not a wrapped copy.
        assertEquals(1, reached.size());
        assertSame(crash, reached.get(0));
    }
}
