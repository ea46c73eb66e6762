package snap.clean.boost.fast.security.master;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.channel.SharedPrefs;
import app.clean.guide.ui.GuideFragment;
import app.home.menu.HomeCleanFragment;
import app.permission.PermissionHelper;

import snap.clean.boost.fast.security.master.ui.base.CleanBaseActivity;

/**
 * The launcher: shows the first-run guide until it is passed, then the home screen. Subclasses
 * choose their own screen by overriding showContent; a "fragment_name" extra names the screen to
 * show, with the intent's extras as its arguments.
 */
public class CleanActivity extends CleanBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            showContent();
        }
    }

    /**
     * Subclasses override this to show their own screen. It runs only on a fresh create.
     */
    public void showContent() {
        // A named screen comes before the guide check, so it opens even before the guide has been
        // passed.
        String target = getIntent().getStringExtra("fragment_name");
        if (target != null) {
            showTarget(target);
        } else if (SharedPrefs.hasEnteredGuidePage()) {
            showFragment(new HomeCleanFragment(), false);
        } else {
            showFragment(new GuideFragment(), false);
        }
    }

    /**
     * Permission results (home's storage requests, code 255) go to PermissionHelper, which posts a
     * grant on RxBus or opens the app's settings after a permanent refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.INSTANCE.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Shows the fragment of the given class name, with the intent's extras as its arguments.
     */
    public void showTarget(String fragmentName) {
        // fragmentName must name a Fragment class, such as those from CleanBaseActivity.Companion;
        // Fragment.instantiate throws for any other name. Without extras, the fragment gets null
        // arguments.
        showFragment(Fragment.instantiate(this, fragmentName, getIntent().getExtras()), false);
    }
}
