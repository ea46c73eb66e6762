/*
 * Runs the phone boost screen. When SharedPrefs.canBoost allows it, the ProcessCleaner observable
 * runs on an IO thread and its size result picks the fragment on the main thread; otherwise
 * BoostAnimFragment is shown directly. Every showContent call first increments a stored count of
 * clean or boost runs. The window colour follows the same canBoost check, and the subscription
 * made in showContent is released in onDestroy.
 */
package snap.clean.boost.fast.security.master.ui.boost;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.clean.ProcessCleaner;
import app.ui.boost.base.BaseFragment;
import app.ui.boost.result.BoostNoAdFragment;
import app.ui.boost.result.BoostAnimFragment;
import app.ui.boost.result.BoostProgressFragment;
import app.channel.SharedPrefs;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import snap.clean.boost.fast.security.master.CleanActivity;
import snap.clean.boost.fast.security.master.R;

public class PhoneBoostActivity extends CleanActivity {

    /** The memory scan, released at destroy so its result does not reach a finished screen. */
    public Subscription scanSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The background is set before super.onCreate so the colour is already in place when the
        // base class builds the screen: the clean colour when a boost can run, the primary colour
        // otherwise.
        getWindow().setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(
                        SharedPrefs.canBoost() ? R.color.clean_common_color : R.color
                                .colorPrimary)));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription is still null when canBoost was false or showContent never ran.
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
        }
    }

    @Override
    public void showContent() {
        int count = SharedPrefs.getPrefs().getInt("key_clean_or_boost_count", 0);
        // The pre-increment stores the new value, so a stored 4 becomes 5 (0 when the key is
        // absent becomes 1).
        SharedPrefs.getPrefs() .edit() .putInt("key_clean_or_boost_count", ++count) .apply();
        if (SharedPrefs.canBoost()) {
            scanSubscription = ProcessCleaner.getInstance().createCleanObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(size -> {
                                BaseFragment boostFragment;
                                // A positive size gets a BoostProgressFragment carrying that size;
                                // zero or less gets BoostNoAdFragment.
                                if (size > 0) {
                                    BoostProgressFragment fragment = new BoostProgressFragment();
                                    fragment.setSize(size);
                                    boostFragment = fragment;
                                } else {
                                    boostFragment = new BoostNoAdFragment();
                                }
                                // Both fragments receive the launch extras clean_from and
                                // notification_type, as in the branch without a boost.
                                Bundle args = new Bundle();
                                args.putString("clean_from", getIntent().getStringExtra("clean_from"));
                                args.putString("notification_type", getIntent().getStringExtra("notification_type"));
                                boostFragment.setArguments(args);
                                showFragment(boostFragment, false);
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Errors are only printed, so a failed scan leaves this path
                                    // without a fragment.
                                    throwable.printStackTrace();
                                }
                            });
        } else {
            Bundle args = new Bundle();
            args.putString("clean_from", getIntent().getStringExtra("clean_from"));
            args.putString("notification_type", getIntent().getStringExtra("notification_type"));
            Fragment resultFragment = new BoostAnimFragment();
            resultFragment.setArguments(args);
            showFragment(resultFragment, false);
        }
    }
}
