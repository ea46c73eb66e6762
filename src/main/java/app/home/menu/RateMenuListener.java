package app.home.menu;

import android.view.View;

import app.clean.model.ClickableItem;

import snap.clean.boost.fast.security.master.util.AppUtil;

/**
 * Shares the app through AppUtil.shareApp with request code 111 so the fragment can handle the
 * result.
 */
public class RateMenuListener implements ClickableItem.OnItemActionListener {
    public final HomeCleanFragment homeFragment;

    public RateMenuListener(HomeCleanFragment fragment) {
        this.homeFragment = fragment;
    }

    @Override
    public void onAction(View view, ClickableItem item) {
        AppUtil.shareApp(homeFragment, 111);
    }
}
