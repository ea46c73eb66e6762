package snap.clean.boost.fast.security.master.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.channel.SharedPrefs;
import app.manager.ui.AppManagerFragment;
import snap.clean.boost.fast.security.master.CleanActivity;
import snap.clean.boost.fast.security.master.TestCleanApplication;
import snap.clean.boost.fast.security.master.ui.boost.PhoneBoostActivity;

/** The deep links: IntentActivity opens the main screen, then the screen of the path. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /**
     * Each test appends a path to this base, for example "/scan".
     */
    private static final String LINK = "cleaner://snap.clean.boost.fast.security.master";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the link as Android does (the activity that the manifest gives it); returns what it started. */
    private Intent[] open(String uri, boolean throughManifest) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        // Only paths the manifest should route are checked. The unknown path skips this check, yet
        // is still handed to IntentActivity below.
        if (throughManifest) {
            assertEquals(IntentActivity.class.getName(), target.activityInfo.name);
        }
        // Built directly with the link rather than from the resolve result, so routing runs even
        // when the manifest gives the path no entry.
        Activity activity = Robolectric.buildActivity(IntentActivity.class, link).setup().get();
        // Taken before the looper runs, when the main screen is the only start, so the path's
        // later start can't be mistaken for it.
        Intent main = shadowOf(app).getNextStartedActivity();
        // The path's screen is looked for only after 200 ms of main-looper time, which gives a
        // start posted with up to that delay time to happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
        // The second entry is null when no path screen was started.
        return new Intent[]{main, shadowOf(app).getNextStartedActivity()};
    }

    private static void assertMain(Intent main) {
        assertEquals(CleanActivity.class.getName(), main.getComponent().getClassName());
        // CLEAR_TOP makes the main screen drop whatever sits above it before the path's screen
        // opens.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void eachPathOpensTheMainScreenThenItsOwn() {
        Intent[] scan = open(LINK + "/scan", true);
        assertMain(scan[0]);
        assertEquals(OuterCleanActivity.class.getName(), scan[1].getComponent().getClassName());
        assertEquals("snaptube", scan[1].getStringExtra("clean_from"));
        // The scan path also records where the app was opened from, in prefs.
        assertEquals("snaptube", SharedPrefs.getPrefs().getString("origin_from", null));

        Intent[] boost = open(LINK + "/boost", true);
        assertMain(boost[0]);
        assertEquals(PhoneBoostActivity.class.getName(), boost[1].getComponent().getClassName());
        assertEquals("snaptube", boost[1].getStringExtra("clean_from"));

        Intent[] manager = open(LINK + "/app_manager", true);
        assertMain(manager[0]);
        assertEquals(AppManagerActivity.class.getName(), manager[1].getComponent().getClassName());
        assertEquals("snaptube", manager[1].getStringExtra("clean_from"));
        assertEquals(AppManagerFragment.class.getName(), manager[1].getStringExtra("fragment_name"));

        Intent[] home = open(LINK + "/home", true);
        assertMain(home[0]);
        // /home has no screen of its own, so only the main screen comes.
        assertNull(home[1]);
    }

    @Test
    public void anUnknownPathOpensOnlyTheMainScreen() {
        Intent[] other = open(LINK + "/settings", false);
        assertMain(other[0]);
        assertNull(other[1]);
    }

    @Test
    public void beforeThePrefsAreLoadedTheLinkRelaunchesTheApp() throws InterruptedException {
        // The start's reminder check (on the pool) loads the prefs too: it is waited for first.
        TestCleanApplication.awaitPool();
        // Cleared only after the pool has ended, so the reminder check cannot load the prefs again
        // before the link is opened.
        SharedPrefs.prefs = null;
        Activity activity = Robolectric.buildActivity(IntentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "/scan"))).setup().get();

        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, relaunch.getAction());
        assertEquals(CleanActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second of looper time passes with no path screen started after the relaunch.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
