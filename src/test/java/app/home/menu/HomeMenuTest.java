/*
 * Drives the home activity's toolbar menu and its storage permission flow under Robolectric, from
 * launch through the screens each tap starts. setUp resets shared static state and the guide-page
 * flag so every test opens straight onto home with the same flags. Each test then launches home
 * and drains the main looper, opens the menu popup and clicks a row or touches a star, and checks
 * the intents started, the latest dialog and toast, and the static score-guide flag. Permission
 * results are fed back by calling onRequestPermissionsResult directly.
 */
package app.home.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.listener.SAEventListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.channel.AppVersionUtils;
import app.channel.RandomIdProvider;
import app.channel.SharedPrefs;
import app.channel.StatsStateKt;
import app.rate.dialog.RateDialog;
import app.ui.dialog.AboutDialog;
import app.ui.dialog.ActionDialog;
import snap.clean.boost.fast.security.master.CleanActivity;
import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.star.RateStarsView;
import snap.clean.boost.fast.security.master.star.ScoreGuideOverGpActivity;
import snap.clean.boost.fast.security.master.ui.OuterCleanActivity;

/** Home's menu (share, rate, about) and its storage permission, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;
    private ActivityController<CleanActivity> controller;
    private CleanActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Presets the guide-page flag, as every test here expects home to open on launch.
        SharedPrefs.getPrefs().edit().putBoolean("key.has_enter_guide_page", true).apply();
        // Both values are static, so anything left by an earlier test would carry over; clearing
        // them gives each test the same start.
        StatsStateKt.needShowScoreGuide = false;
        AppVersionUtils.cachedVersionName = null;
    }

    private void startHome() {
        controller = Robolectric.buildActivity(CleanActivity.class).setup();
        home = controller.get();
        // setup() runs create, start and resume; idling the main looper then runs work home posted
        // during them, such as the rate dialog it offers at launch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the toolbar's menu popup and taps its item at the position (share, rate, about). */
    private void tapMenuItem(int position) {
        // The popup opens through the item with id action_rate; its list then holds share, rate
        // and about at positions 0, 1 and 2.
        shadowOf(home).clickMenuItem(R.id.action_rate);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // A row view is built from the adapter for the click, and the position is passed as both
        // position and id; idling afterwards runs what the click posts, such as showing the chosen
        // dialog.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touchStar(RateStarsView stars, int number) {
        ImageView star = stars.starViews.get(number - 1);
        // Centre of the star from its position in its parent plus half its size; for example a
        // 40-pixel star at x=160 is touched at x=180.
        float x = star.getX() + star.getWidth() / 2f;
        float y = star.getY() + star.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down then an up at the same point and time reads as a single tap.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Fails unless the latest dialog is a showing RateDialog, so callers act on the dialog the
     * previous step opened.
     */
    private RateStarsView shownRateStars() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.rate_dialog_rate_score_view);
    }

    private void installed(String packageName) {
        // A bare package registered with the shadow package manager, enough for package lookups to
        // find it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void fiveStarsOpenTheStoreAndHomeThenOpensTheScoreGuide() {
        // Both packages are present so the rate flow sees the store installed; the store intent
        // below is pinned to com.android.vending.
        installed("com.google.android.gsf");
        installed("com.android.vending");
        startHome();
        tapMenuItem(1);
        RateStarsView stars = shownRateStars();

        touchStar(stars, 5);

        // Five stars closes the dialog, opens the app's store page through a market: link and
        // raises needShowScoreGuide, which home acts on when it next stops.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(StatsStateKt.needShowScoreGuide);

        // The store covers home: home stops and opens the score guide, once.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(ScoreGuideOverGpActivity.class.getName(), guide.getComponent().getClassName());
        assertFalse(StatsStateKt.needShowScoreGuide);
        // The guide's own stars start at 5, the rating just given.
        RateStarsView guideStars = Robolectric.buildActivity(ScoreGuideOverGpActivity.class, guide).setup().get()
                .findViewById(R.id.rate_dialog_rate_score_view);
        assertEquals(5, guideStars.getSelectedRate());
    }

    @Test
    public void twoStarsOnTheThirdVisitOpenAFeedbackMailToTheConfiguredAddress() {
        // Home offers the rate dialog itself at the third clean or boost, once a day.
        SharedPrefs.getPrefs().edit().putInt("key_clean_or_boost_count", 3).apply();
        startHome();
        RateStarsView stars = shownRateStars();

        touchStar(stars, 2);

        // Two stars lead to feedback instead of the store: a chooser wrapping a SENDTO mail
        // intent, a toast, and no score guide.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals(app.getString(R.string.rate_feedback_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(StatsStateKt.needShowScoreGuide);
        // Not again the same day.
        controller.pause().stop().destroy();
        // A new activity with the count still at 3: the once-a-day limit keeps the dialog from
        // showing, so the latest dialog is still the earlier one, now dismissed.
        startHome();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutShowsTheVersionAndItsLinkOpensThePrivacyPolicy() throws InterruptedException {
        startHome();
        // Copy-on-write since the SDK calls the listener from its own thread.
        List<JSONObject> tracked = new CopyOnWriteArrayList<>();
        SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {
            @Override public void trackEvent(JSONObject event) { tracked.add(event); }
            @Override public void login() {}
            @Override public void logout() {}
            @Override public void identify() {}
            @Override public void resetAnonymousId() {}
        });
        tapMenuItem(2);
        // The SDK takes the menu's event on its own thread.
        for (int i = 0; i < 200 && !tracked.toString().contains("\"action\":\"about\""); i++) Thread.sleep(10);
        // The loop gives up after 200 waits of 10 ms, two seconds in all; on failure the message
        // lists every tracked event.
        assertTrue(tracked.toString(), tracked.toString().contains("\"action\":\"about\""));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog);

        // The version text reads 1.0, with the cached version name cleared in setUp.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        // The hidden long presses: the icon toggles the analytics debug mode, the name sets a
        // random id and the version shows it.
        about.findViewById(R.id.iv_about_icon).performLongClick();
        // Debug starts off in this test, so one long press turns it on.
        assertTrue(SharedPrefs.isSensorDebug());
        // The name is pressed before the version because the toast shows the id that this press
        // stored.
        about.findViewById(R.id.tv_about_random_id).performLongClick();
        about.findViewById(R.id.tv_about_version).performLongClick();
        assertEquals("Random ID: " + RandomIdProvider.INSTANCE.getRandomId(), ShadowToast.getTextOfLatestToast());
        // Tapping the privacy line closes the dialog and opens the policy page through a VIEW
        // intent.
        about.findViewById(R.id.tv_about_privacy).performClick();

        assertFalse(about.isShowing());
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://vendor.example/policy/clientPolicy.html", policy.getDataString());
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() {
        startHome();
        tapMenuItem(0);

        // Share is started for a result, so it is taken from the for-result queue rather than the
        // plain started-activity queue.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text begins with the store's link for this package and a newline; what follows is
        // not checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "https://play.google.com/store/apps/details?id=" + app.getPackageName() + "\n"));
    }

    @Test
    public void homeAsksForStorageAndAfterTheGrantCleanOpensTheScan() {
        startHome();
        // Home asks for storage by itself at launch, before any tap.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(STORAGE);
        // Robolectric does not answer permission requests, so the result is delivered by hand;
        // granting first makes any later permission check pass as well.
        home.onRequestPermissionsResult(request.requestCode, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // With storage granted, the clean button goes straight to the scan, tagged with its
        // source.
        home.findViewById(R.id.btn_clean).performClick();

        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(OuterCleanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("home_clean_btn", scan.getStringExtra("clean_from"));
    }

    @Test
    public void cleanWithoutStorageAsksAgainAPermanentRefusalOpensSettingsAndAGrantGoesOn() {
        startHome();
        // Drops what home started at launch so later reads see only what these taps start.
        shadowOf(home).clearNextStartedActivities();

        // Clean explains first; Allow asks the system.
        home.findViewById(R.id.progress_arc).performClick();
        ActionDialog explain = (ActionDialog) ShadowDialog.getLatestDialog();
        explain.findViewById(R.id.tv_action_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);

        // Refused with no rationale left to show: the app's settings page.
        home.onRequestPermissionsResult(request.requestCode, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Asked again and granted: the clean that was asked for goes on.
        home.findViewById(R.id.progress_arc).performClick();
        ((ActionDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_action_allow).performClick();
        // The second request's code is the one passed back, in case it differs from the first.
        request = shadowOf(home).getLastRequestedPermission();
        shadowOf(app).grantPermissions(STORAGE);
        home.onRequestPermissionsResult(request.requestCode, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(OuterCleanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("home_clean_circle", scan.getStringExtra("clean_from"));
        // Nothing else was started after the scan, so the grant carried on the one pending clean,
        // once.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
