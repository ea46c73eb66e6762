/*
 * Connects the cleaning task's callbacks to ScanFragment's views and counters. updateProgress is
 * driven by a ValueAnimator and counts the shown size down toward zero, moves the progress bar and
 * background colour, and cycles item names through a shared one-element index array. addItem
 * reacts to each deleted item: it adds to the fragment's cleanedSize, records finished garbage
 * types and shows the remaining size. Success and failure both lead to the same finish animation.
 */
package app.clean.scan.ui;

import android.animation.ValueAnimator;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.math.BigDecimal;
import java.util.List;

import app.clean.TaskRunner;
import app.clean.model.GarbageItem;

import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.database.room.GarbageType;
import snap.clean.boost.fast.security.master.util.AppUtil;

/**
 * Receives clean progress and results and pushes them into the scan screen's size, text, progress
 * bar and background.
 */
public class ScanProgressListener implements TaskRunner.CleanListener {

    public final ScanFragment owner;
    public final List<GarbageType> garbageList;
    public final int itemCount;
    public final BigDecimal totalSize;
    public final int[] itemIndex;
    public final List<GarbageItem> itemList;

    public ScanProgressListener(ScanFragment fragment, List<GarbageType> garbageList, int itemCount, BigDecimal totalSize, int[] itemIndex, List<GarbageItem> itemList) {
        this.owner = fragment;
        this.garbageList = garbageList;
        this.itemCount = itemCount;
        this.totalSize = totalSize;
        this.itemIndex = itemIndex;
        this.itemList = itemList;
    }

    /**
     * Unboxes step, so a null step throws; otherwise true only for steps 0 to 2 while the adapter
     * still holds nodes.
     */
    public Boolean canShowCount(Long step) {
        return step <= 2 && owner.adapter.getData().size() > 0;
    }

    /**
     * Removes the adapter's first node if there is one; the step value is not used.
     */
    public void showFirstItem(Long step) {
        if (owner.adapter.getData().size() > 0) {
            BaseNode first = owner.adapter.getData().size() > 0 ? (BaseNode) owner.adapter.getData().get(0) : null;
            if (first != null) {
                owner.adapter.remove(first);
            }
        }
    }

    // Counts the shown size down, cycles the scanned item names and blends the background colour.
    public void updateProgress(BigDecimal startSize, int[] currentIndex, List<GarbageItem> itemList, ValueAnimator animation){
        Context context = owner.getContext();
        // A null context means the fragment is detached, and the whole frame update is skipped.
        if (context != null) {
            float animatedFraction = animation.getAnimatedFraction();
            long l2 = startSize.longValue();

            // Subtracts the whole-number part of the start size scaled by the fraction; for
            // example, start 500 at fraction 0.4 shows 500 − 200 = 300, and start 500.7 at
            // fraction 1 leaves 0.7.
            BigDecimal bigDecimal = startSize.subtract(BigDecimal.valueOf(l2 * animatedFraction));
            // Any value not above minSize is shown as zeroSize instead.
            owner.setSizeText(bigDecimal.compareTo(owner.minSize) > 0 ? bigDecimal : owner.zeroSize);
            if (owner.progressBar != null) {
                // The fraction is scaled to thousandths, so 0.25 sets the progress to 250.
                owner.progressBar.setProgress((int) (1000 * animatedFraction));
            }
            // The index wraps when it passes the list end: that frame keeps the old text and the
            // next one shows the first item again. An empty list only keeps resetting the index.
            if (currentIndex[0] < itemList.size()) {
                String cleanTypeText = AppUtil.getString(R.string.scaning) + ": " + itemList.get(currentIndex[0]).getTitle();
                owner.statusLabel.setText(cleanTypeText);
            } else {
                currentIndex[0] = -1;
            }
            currentIndex[0]++;
            // The background colour is mixed from the window and primary colours by the same
            // fraction, so it moves in step with the count-down.
            owner.rootView.setBackgroundColor(AppUtil.blendColors(animatedFraction, ContextCompat.getColor(owner.getContext(), R.color.colorWindowBg), ContextCompat.getColor(owner.getContext(), R.color.colorPrimary)));
        }
    }

    public void addItem(GarbageItem currentItem, boolean deleted) {
        // Items that were not deleted change neither the size nor the text.
        if (!deleted) {
            return;
        }
        GarbageType curType = currentItem.getGarbageType();
        // The previous item's type is added only when the type changes, so a run of same-typed
        // items adds it once; the type of the last item cleaned is never added here.
        if (owner.lastCleanedItem == null || owner.lastCleanedItem.getGarbageType().equals(curType)) {
        } else {
            garbageList.add(owner.lastCleanedItem.getGarbageType());
        }
        // An item with a null size still updates the label but leaves cleanedSize unchanged.
        if (currentItem.getSize() != null) {
            owner.cleanedSize = owner.cleanedSize.add(currentItem.getSize());
        }
        // Shows the remaining size as the fragment total minus the running cleaned sum; for
        // example, 1000 − 300 shows 700.
        owner.setSizeText(owner.totalSize.subtract(owner.cleanedSize));
        String text = AppUtil.getString(R.string.scaning) + ": " + currentItem.getTitle();
        owner.statusLabel.setText(text);
        // Kept so the next call can tell whether the garbage type has changed.
        owner.lastCleanedItem = currentItem;
    }


    public void onScanSuccess() {
        ScanFragment.startAnimation(owner);
    }

    public void onScanError(Throwable t) {
        // Errors lead to the same finish animation as success, so the screen moves on either way.
        ScanFragment.startAnimation(owner);
    }
}
