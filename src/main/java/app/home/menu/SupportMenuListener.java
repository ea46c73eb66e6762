package app.home.menu;

import android.view.View;

import lib.base.util.CommonUtils;

import app.core.popup.PopupMenuItem;

/**
 * Shows the rate dialog, which also restarts the one-day wait between rate prompts.
 */
public class SupportMenuListener implements PopupMenuItem.OnItemClickListener {
    public final HomeCleanFragment homeFragment;

    public SupportMenuListener(HomeCleanFragment fragment) {
        this.homeFragment = fragment;
    }

    @Override
    public void onItemClick(View view, PopupMenuItem item) {
        CommonUtils.trackEvent("support_us", "home_menu");
        HomeCleanFragment.showRateDialogFrom(homeFragment, view.getContext());
    }
}
