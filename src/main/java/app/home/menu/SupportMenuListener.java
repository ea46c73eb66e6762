/*
 * Handles the Support entry of the home menu: it logs a "support_us" event from the home menu,
 * then opens the rate dialog through the HomeCleanFragment it was built with.
 */
package app.home.menu;

import android.view.View;

import app.stats.EventTracker;

import app.clean.model.ClickableItem;

public class SupportMenuListener implements ClickableItem.OnItemActionListener {
    public final HomeCleanFragment homeFragment;

    public SupportMenuListener(HomeCleanFragment fragment) {
        this.homeFragment = fragment;
    }

    @Override
    public void onAction(View view, ClickableItem item) {
        EventTracker.trackEvent("support_us", "home_menu", null);
        HomeCleanFragment.showRateDialogFrom(homeFragment, view.getContext());
    }
}
