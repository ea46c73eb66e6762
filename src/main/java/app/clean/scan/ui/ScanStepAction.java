/*
 * Rx action run on each scheduled tick. Each call moves one pending scan item into the fragment's
 * grouped list. Once the list is empty, it recalculates totals, runs the removal animation that
 * then updates the fragment's totals, fills the progress display and cancels the schedule
 * subscription so ticks stop.
 */
package app.clean.scan.ui;

import java.util.List;

import app.clean.model.group.ScanItem;

import rx.functions.Action1;

public class ScanStepAction implements Action1<Long> {
    public final ScanFragment owner;
    public final List<ScanItem> pendingItems;

    public ScanStepAction(ScanFragment fragment, List<ScanItem> pendingItems) {
        this.owner = fragment;
        this.pendingItems = pendingItems;
    }

    @Override
    public void call(Long step) {
        if (pendingItems.size() > 0) {
            ScanFragment.updateGroupOf(owner, pendingItems.remove(0));
        }
        // Checked after the removal, so the tick that takes the last item also runs the finishing
        // steps.
        if (pendingItems.size() == 0) {
            owner.adapter.recalculateTotals();
            owner.adapter.animateRemoval(() -> ScanFragment.updateTotalsOf(owner));
            ScanFragment.fillProgress(owner);

            if (owner.scheduleSubscription != null) {
                if (!owner.scheduleSubscription.isUnsubscribed()) {
                    owner.scheduleSubscription.unsubscribe();
                }
                // Cleared so any later call skips the unsubscribe.
                owner.scheduleSubscription = null;
            }
        }
    }
}
