/*
 * Base for the boost pages: onCreateView inflates the layout once and keeps it in rootView (also
 * root), then on later calls detaches and returns that same view. The first inflation adds
 * status-bar padding, routes the back key and toolbar navigation to handleBack, and calls the
 * hooks in the order initStatusBar, initViews, afterInit, onPageReady. The loaded flag makes
 * onFirstVisible run at most once, from onActivityCreated or setUserVisibleHint, whichever first
 * sees a built view that is visible to the user. Lifecycle and click events go to the
 * SensorsDataAutoTrackHelper analytics calls.
 */
package app.ui.boost.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.fragment.app.FragmentManager;

import snap.clean.boost.fast.security.master.util.AppUtil;

import java.util.ArrayList;

import app.base.contract.Titled;

import snap.clean.boost.fast.security.master.ui.base.CleanBaseActivity;
import snap.clean.boost.fast.security.master.R;

public abstract class BaseFragment extends Fragment implements Titled {
    /**
     * Built once per fragment instance; null until the first onCreateView, so findViewById2 cannot
     * be used before then.
     */
    public android.view.View rootView;

    /** The same view as rootView, under the name some fragments use. */
    public android.view.View root;

    /**
     * Set true just before the first onFirstVisible call, so later visibility changes do not load
     * again.
     */
    public boolean loaded;

    public Toolbar toolbar;

    /** Added to the activity's fragment manager with the toolbar, removed at destroy. */
    public FragmentManager.OnBackStackChangedListener backStackListener;

    public BaseFragment() { }

    @Override
    public android.view.View onCreateView(
        LayoutInflater layoutInflater,
        android.view.ViewGroup viewGroup,
        android.os.Bundle bundle
    ) {
        // The view outlives a destroyed view hierarchy, so returning to the fragment reuses it
        // instead of running initViews again.
        if (rootView == null) {
            rootView = layoutInflater.inflate(getLayoutResId(), viewGroup, false);
            root = rootView;

            // Adds the status-bar height to the layout's own top padding, for example 16 px plus
            // 72 px gives 88 px.
            if (usesStatusBarPadding() && getContext() != null) {
                android.view.View view = rootView;
                view.setPadding(
                    view.getPaddingLeft(),
                    view.getPaddingTop() + AppUtil.getStatusBarHeight(getContext()),
                    view.getPaddingRight(),
                    view.getPaddingBottom()
                );
            }

            // Taking focus lets the key listener below receive the back key.
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();

            rootView.setOnKeyListener((android.view.View v, int keyCode, android.view.KeyEvent event) -> {
                // Only the press of the back key is handled; its release and every other key
                // return false and pass on.
                if (event.getAction() == android.view.KeyEvent.ACTION_DOWN && keyCode ==android.view.KeyEvent.KEYCODE_BACK) {
                    return handleBack();
                }
                return false;
            });

            // A layout without R.id.toolbar gives null here, which skips the whole toolbar setup,
            // as does hasToolbar returning false.
            toolbar = findViewById2(R.id.toolbar);
            if (!hasToolbar()) toolbar = null;
            if (toolbar != null) {
                if ((getActivity() instanceof androidx.appcompat.app.AppCompatActivity)) {
                    androidx.appcompat.app.AppCompatActivity activity = ((androidx.appcompat.app.AppCompatActivity)getActivity());

                    // adds onToolbarNavigate to the listener list of the activity's manager
                    FragmentManager manager = activity.getSupportFragmentManager();
                    // Kept in a field so onDestroy can remove this same listener instance.
                    backStackListener = this::onToolbarNavigate;
                    manager.addOnBackStackChangedListener(backStackListener);

                    activity.setSupportActionBar(toolbar);
                    androidx.appcompat.app.ActionBar supportActionBar = activity.getSupportActionBar();
                    if (supportActionBar != null) {
                        // Default title; pages change it later through setActionBarTitle.
                        supportActionBar.setTitle(R.string.app_name);
                    }

                    toolbar.setNavigationOnClickListener((android.view.View view) -> {
                        handleBack();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    });
                }
                // Runs for any toolbar found, even when the activity is not an AppCompatActivity.
                setHasOptionsMenu(true);
            }
            initStatusBar();

            initViews();
            afterInit();
            onPageReady();
            rootView.setClickable(true);
        }
        // A reused view may still be attached to the previous container; endViewTransition and
        // removeView detach it, since a view that has a parent cannot be added to another.
        ViewGroup viewparent = (ViewGroup)rootView.getParent();
        if (viewparent != null) {
            viewparent.endViewTransition(rootView);
            viewparent.removeView(rootView);
        }

        // Runs on every call, whether the view is new or cached.
        getActivity().getWindow().setBackgroundDrawable(null);
        return rootView;
    }

    /**
     * Casts to whatever type the caller assigns; a wrong type fails with ClassCastException at the
     * call site.
     */
    public <T extends android.view.View> T findViewById2(int resId) {
        return (T)rootView.findViewById(resId);
    }

    /**
     * @param targetFragment the target Fragment.
     */
    public void replaceFragment(Fragment targetFragment) {
        // Does nothing unless the activity is a CleanBaseActivity.
        if (getActivity() instanceof CleanBaseActivity) {
            ((CleanBaseActivity)getActivity()).replaceFragment(targetFragment);
        }
    }

    /**
     * @param targetFragment the target Fragment.
     */
    public void pushFragment(Fragment targetFragment, boolean addToBackStack, boolean finishCurrent) {
        if (getActivity() instanceof CleanBaseActivity) {
            ((CleanBaseActivity)getActivity()).showFragment(targetFragment, addToBackStack);
        }
    }

    /**
     * Uses the activity's title when it implements Titled, otherwise the fixed text "0GB".
     */
    @Override
    public String getTitle() {
        if (getActivity() instanceof Titled) {
            return ((Titled)getActivity()).getTitle();
        }

        return "0GB";
    }

    /**
     * Silently skipped when the activity is not an AppCompatActivity or has no action bar.
     */
    public void setActionBarTitle(int stringResId) {
        if (getActivity() instanceof androidx.appcompat.app.AppCompatActivity &&
            ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar().setTitle(stringResId);
        }
    }

    public void onFirstVisible() { loadData(); }

    /**
     * Defaults to getLayoutId, which returns 0, so a page must override one of the two to have a
     * layout to inflate.
     */
    public int getLayoutResId() { return getLayoutId(); }

    public abstract void initViews();

    // The names below are the same hooks and helpers as above, under the names some fragments
    // use (getLayoutId, findView, root).

    /** The layout to inflate; a fragment overrides this or getLayoutResId. */
    public int getLayoutId() { return 0; }

    public <T extends android.view.View> T findView(int resId) {
        return findViewById2(resId);
    }

    /** Loads the page's data once, when it first becomes visible. */
    public void loadData() {
        onLoadData();
    }

    public void onLoadData() { }

    /** Called once the views, the toolbar and afterInit are set up. */
    public void onPageReady() { }

    /** A fragment without a toolbar returns false. */
    public boolean hasToolbar() {
        return true;
    }

    /**
     * Called when the back stack changes (onToolbarNavigate), for a fragment with a toolbar that
     * sets it up again when it is back on top; the base has set it up once in onCreateView.
     */
    public void initToolbar() { }

    /** Called before initViews, for a fragment that sets up the status bar itself. */
    public void initStatusBar() { }

    /** Clicks that a fragment's own listener doesn't handle. */
    public void onDefaultClick() { }

    public boolean usesStatusBarPadding() {
        return true;
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // rootView is null if the view was never built; the loaded check keeps onFirstVisible to
        // one call across both entry points.
        if (rootView != null) {
            if (getUserVisibleHint() && !loaded) {
                loaded = true;
                onFirstVisible();
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();

        com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreateView, so the activity's manager stops calling back
        // into this destroyed fragment.
        if (backStackListener != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Returns true when the activity took the back press, so the key listener consumes the key;
     * false without an activity lets the event continue.
     */
    public boolean handleBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
            return true;
        }
        return false;
    }

    public void onToolbarNavigate() { initToolbar(); }

    public void afterInit() { }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Same one-shot guard as onActivityCreated; a visible hint that arrives before the view
        // exists is picked up there instead.
        if (rootView != null) {
            if (isVisibleToUser && !loaded) {
                loaded = true;
                onFirstVisible();
            }
        }

        com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
