/*
 * Checks the first-run flow of the launcher activity, reached through the manifest's launch
 * intent. Each test launches CleanActivity and idles the main looper so fragment changes are
 * committed before anything is asserted. With the tick on, start swaps the guide for home, stores
 * the guide flag and a fresh launch goes straight to home. With the tick off, start only shows a
 * toast and the guide stays. The privacy text's two links both open a view intent.
 */
package snap.clean.boost.fast.security.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.channel.SharedPrefs;
import app.clean.guide.ui.GuideFragment;
import app.home.menu.HomeCleanFragment;

/** The start: the launcher shows the first-run guide until it is passed, then home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher activity as Android does, from the manifest's MAIN/LAUNCHER entry. */
    private CleanActivity launch() {
        // Resolved from the merged manifest, so this is null when no MAIN/LAUNCHER entry exists,
        // and the next line then fails with a NullPointerException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CleanActivity.class.getName(), launcher.getComponent().getClassName());
        // Robolectric's setup() drives the activity through create, start and resume, so its first
        // fragment has been requested.
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Screens are added into android.R.id.content, so the fragment there is the one being shown.
     */
    private static Fragment shown(CleanActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void firstLaunchShowsTheGuideAndStartWithTheTickGoesHomeForGood() {
        CleanActivity first = launch();
        assertTrue(shown(first) instanceof GuideFragment);
        TextView start = first.findViewById(R.id.tv_fragment_guide_start);
        // The start button starts out selected, which is how the ticked state shows.
        assertTrue(start.isSelected());

        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown(first) instanceof HomeCleanFragment);
        assertTrue(first.findViewById(R.id.btn_clean).isShown());
        assertTrue(SharedPrefs.hasEnteredGuidePage());
        // A second, separate activity reads the stored flag and opens on home directly.
        assertTrue(shown(launch()) instanceof HomeCleanFragment);
    }

    @Test
    public void startWithoutTheTickShowsTheTipAndStays() {
        CleanActivity guide = launch();
        // Clicking the check mark clears the tick, which the start button's unselected state
        // confirms.
        guide.findViewById(R.id.iv_fragment_guide_check).performClick();
        TextView start = guide.findViewById(R.id.tv_fragment_guide_start);
        assertFalse(start.isSelected());

        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.private_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(guide) instanceof GuideFragment);
        // Refusing the tip leaves the flag unset, so the next launch still shows the guide.
        assertFalse(SharedPrefs.hasEnteredGuidePage());
        assertTrue(shown(launch()) instanceof GuideFragment);
    }

    @Test
    public void bothNamesInThePrivacyTextOpenThePolicy() {
        TextView privacy = launch().findViewById(R.id.tv_fragment_guide_privacy);
        Spanned text = (Spanned) privacy.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two links, one over each name, and both must lead to the same page.
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            String name = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            assertTrue(name, name.equals(app.getString(R.string.policy_name)) || name.equals(app.getString(R.string.user_name)));
            link.onClick(privacy);
            // Each click is popped right after it is made, so every pass checks the intent of its
            // own link.
            Intent policy = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, policy.getAction());
            assertEquals("https://vendor.example/policy/clientPolicy.html", policy.getDataString());
        }
    }
}
