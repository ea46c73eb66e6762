package app.home.menu;

import android.view.View;

import app.core.popup.PopupMenuItem;

import snap.clean.boost.fast.security.master.util.AppUtil;

/**
 * Opens the purchase screen through AppUtil with request code 111 so the fragment can handle the
 * result.
 */
public class RateMenuListener implements PopupMenuItem.OnItemClickListener {
    public final HomeCleanFragment homeFragment;

    public RateMenuListener(HomeCleanFragment fragment) {
        this.homeFragment = fragment;
    }

    @Override
    public void onItemClick(View view, PopupMenuItem item) {
        AppUtil.startForResult(homeFragment, 111);
    }
}
