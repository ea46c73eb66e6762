package snap.clean.boost.fast.security.master;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.core.JunkDeleteTask;
import app.ui.boost.BoostFinishListener;
import app.ui.boost.CleanJunkFragment;

import rx.Observable;
import rx.schedulers.Schedulers;

import snap.clean.boost.fast.security.master.ui.base.CleanBaseActivity;

/**
 * Opened from the install notification (PackageMonitor): deletes the new app's leftover APK files
 * (extra arg.junk_paths, a Gson JSON list of paths) and shows CleanJunkFragment with the extra
 * "title", which names the size. The fragment closes the screen when its animation ends; a tap on
 * it closes the screen at once.
 */
public class ScanAppJunkFinishActivity extends CleanBaseActivity implements BoostFinishListener {

    /**
     * Replaced only when the extra is non-empty. Gson returns null for a JSON "null", so the field
     * can then be null.
     */
    public List<String> junkFilePaths = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String paths = getIntent().getStringExtra("arg.junk_paths");
        if (!TextUtils.isEmpty(paths)) {
            junkFilePaths = new Gson().fromJson(paths, new TypeToken<List<String>>() {
            }.getType());
        }
        // Runs on every create, also after recreation, unlike the fragment below. The deletion
        // runs on an IO thread and is not waited for.
        Observable.fromCallable(new JunkDeleteTask(this)).subscribeOn(Schedulers.io()).subscribe();
        // A recreated activity gets its CleanJunkFragment back from the fragment manager.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("title", getIntent().getStringExtra("title"));
            CleanJunkFragment fragment = new CleanJunkFragment();
            fragment.setArguments(args);
            showFragment(fragment, false);
        }
    }

    @Override
    public void onFinish() {
        // Called by CleanJunkFragment when its animation ends, or when it is tapped.
        finish();
    }
}
