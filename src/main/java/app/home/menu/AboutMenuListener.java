package app.home.menu;

import android.view.View;

import lib.base.util.CommonUtils;

import app.core.popup.PopupMenuItem;
import app.core.ui.about.AboutDialog;

/**
 * The fragment passed to the constructor is not kept, because the dialog only needs the clicked
 * view's context.
 */
public class AboutMenuListener implements PopupMenuItem.OnItemClickListener {
    
    public AboutMenuListener(HomeCleanFragment fragment) {
    }

    @Override
    public void onItemClick(View view, PopupMenuItem item) {
        CommonUtils.trackEvent("about", "home_menu");
        new AboutDialog(view.getContext()).show();
    }
}
