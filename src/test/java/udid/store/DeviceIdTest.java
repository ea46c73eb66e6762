/*
 * Checks that DeviceIdProvider returns the same id across calls and across simulated new
 * processes, with the id stored in default shared preferences under "udid". When neither the prefs
 * entry nor the external .config/.udid file exists, the id is the MD5 hex of ANDROID_ID.
 * awaitWriteBacks makes the stores' background writes finish before anything is asserted.
 */
package udid.store;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import app.clean.context.DeviceIdProvider;

/** The device id: DeviceIdProvider over UdidManager's chain of stores. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The app's start fetched the id already; its write-back to the stores runs on threads of their own.
        awaitWriteBacks();
    }

    /**
     * Joins only threads whose class is declared in the udid.store package; plain threads are
     * java.lang.Thread and never match. Joining a thread that has already ended returns at once.
     */
    private static void awaitWriteBacks() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith("udid.store.")) {
                thread.join();
            }
        }
    }

    /** The next process: nothing cached, only the stores remain. */
    private String deviceIdOfANewProcess() throws InterruptedException {
        // Clears both in-memory caches, so the next lookup must go to the stores; it then waits
        // for any write-back that lookup starts.
        DeviceIdProvider.deviceId = null;
        UdidManager.cachedUdid = "";
        String id = DeviceIdProvider.INSTANCE.getDeviceId(app);
        awaitWriteBacks();
        return id;
    }

    @Test
    public void theIdIsStableAndComesFromThePrefsStoreOnceWritten() throws InterruptedException {
        String id = DeviceIdProvider.INSTANCE.getDeviceId(app);
        assertEquals(id, DeviceIdProvider.INSTANCE.getDeviceId(app));
        // The first lookup has already written its id to prefs.
        assertEquals(id, prefs.getString("udid", null));
        assertEquals(id, deviceIdOfANewProcess());

        // A new process returns whatever prefs holds.
        prefs.edit().putString("udid", "id-kept-in-prefs").commit();
        assertEquals("id-kept-in-prefs", deviceIdOfANewProcess());
    }

    @Test
    public void aFreshInstallTakesTheHashOfAndroidId() throws Exception {
        // Removes both the prefs entry and the external file, so no stored id remains and one must
        // be derived.
        prefs.edit().remove("udid").commit();
        File file = new File(Environment.getExternalStorageDirectory(), ".config/.udid");
        file.delete();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        String id = deviceIdOfANewProcess();

        // BigInteger(1, …) reads the digest as a positive number, and %032x pads it to 32
        // lowercase hex digits, so a digest starting with byte 0x0a prints as "0a…".
        byte[] md5 = MessageDigest.getInstance("MD5").digest("9774d56d682e549c".getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), id);
        // The derived id is written back to prefs.
        assertEquals(id, prefs.getString("udid", null));
    }
}
