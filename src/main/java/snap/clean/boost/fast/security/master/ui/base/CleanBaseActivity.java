package snap.clean.boost.fast.security.master.ui.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.clean.scan.ui.CleanEmptyFragment;
import app.clean.scan.ui.ScanFragment;
import app.manager.ui.AppManagerFragment;

/**
 * Host of the app's fragment screens: each one fills the content view, which the fragments look
 * up as android.R.id.content. The Companion names the fragment classes of the screens that other
 * components open by name (Fragment.instantiate, the "fragment_name" extra).
 */
public class CleanBaseActivity extends BaseActivity {

    /**
     * Lets Java callers write CleanBaseActivity.Companion.getTargetScan(), as Kotlin code would.
     */
    public static final Companion Companion = new Companion();

    /**
     * Shows the fragment in place of the current one, without a back stack entry.
     */
    public void replaceFragment(Fragment fragment) {
        showFragment(fragment, false);
    }

    /**
     * Shows the fragment in the content view; with addToBackStack, Back returns to the previous one.
     * State loss is allowed, since screens may be shown from an asynchronous result.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        // The class name is used as the tag, so findFragmentByTag(SomeFragment.class.getName())
        // finds the screen now shown.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            // The back stack entry is named by the class name as well.
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // This does not throw after onSaveInstanceState, but the change can be lost if the
        // activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    public static final class Companion {

        /** The scan and clean screen. */
        public String getTargetScan() {
            return ScanFragment.class.getName();
        }

        /** The screen shown when there is nothing to clean (a clean ran within the scan interval). */
        public String getTargetResult() {
            // The target for a "fragment_name" extra, like the other two names here.
            return CleanEmptyFragment.class.getName();
        }

        /** The app manager screen. */
        public String getTargetAppManager() {
            return AppManagerFragment.class.getName();
        }
    }
}
