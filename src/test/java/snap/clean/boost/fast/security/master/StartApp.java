package snap.clean.boost.fast.security.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see the README), not a test: surefire's default includes leave it out.
 * Starts the app's launcher activity as Android does, through the manifest, or with -Duri=... the
 * activity that the manifest gives that deep link; with -Dclick=ID (or ID,ID,...) then clicks the
 * views of those ids in turn; and prints what the screen then shows: the visible views' ids and
 * texts (a shown dialog's too). The activities that a screen starts are started in turn; intents
 * that leave the app are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> started = new ArrayList<>();

    @Test
    public void start() {
        String uri = System.getProperty("uri", "");
        open(uri.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        if (started.isEmpty()) {
            return;
        }
        for (String click : System.getProperty("click", "").split(",")) {
            if (click.isEmpty()) {
                continue;
            }
            int id = app.getResources().getIdentifier(click.trim(), "id", app.getPackageName());
            Dialog dialog = shownDialog();
            View view = dialog != null && dialog.findViewById(id) != null ? dialog.findViewById(id) : top().findViewById(id);
            if (view == null) {
                System.out.println("no view " + click + " on this screen");
                break;
            }
            view.performClick();
            settle();
        }
        System.out.println("screen: " + top().getClass().getName());
        print(top().getWindow().getDecorView());
        if (shownDialog() != null) {
            System.out.println("dialog:");
            print(shownDialog().getWindow().getDecorView());
        }
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Starts the app's activity that the manifest gives the intent, then what it starts. */
    private void open(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("started outside the app: " + intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            started.add(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /**
     * Runs the screen's posted and delayed work, leaving the app's background threads (scans, store
     * reads) a moment to hand their results to the main thread; then starts each activity it started.
     */
    private void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric hands the started intents back newest first.
        List<Intent> intents = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            intents.add(0, next);
        }
        for (Intent intent : intents) {
            open(intent);
        }
    }

    /** The screen in front: the last started activity that has not finished. */
    private Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing()) {
                return started.get(i);
            }
        }
        throw new IllegalStateException("every screen has finished");
    }

    private void print(View view) {
        // A view faded out to nothing is not seen either.
        if (!view.isShown() || view.getAlpha() == 0f) {
            return;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            String name;
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name = "0x" + Integer.toHexString(view.getId());
            }
            System.out.println(name + (text.isEmpty() ? "" : ": " + text));
        } else if (!text.isEmpty()) {
            System.out.println("(text): " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
