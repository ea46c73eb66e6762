/*
 * Handles the About entry of the home popup menu: it logs an "about" event from the home menu,
 * then shows an AboutDialog built on the tapped view's context.
 */
package app.home.menu;

import android.view.View;

import app.stats.EventTracker;

import app.clean.model.ClickableItem;
import app.ui.dialog.AboutDialog;

public class AboutMenuListener implements ClickableItem.OnItemActionListener {
    
    public AboutMenuListener(HomeCleanFragment fragment) {
    }

    @Override
    public void onAction(View view, ClickableItem item) {
        EventTracker.trackEvent("about", "home_menu", null);
        new AboutDialog(view.getContext()).show();
    }
}
