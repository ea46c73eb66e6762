/*
 * Renders the top-level category rows of the scan list. Each row shows an icon by garbage type,
 * plus either a progress bar while scanning or a checkbox, arrow and size once results exist.
 * Tapping the checkbox frame toggles the category and records its title in checkedItems. It then
 * refreshes the category and the rows under it and passes the item to the adapter's
 * onChildChanged. Tapping the row expands or collapses it and forwards the click to the Host
 * listener. Both kinds of tap are ignored while isSelectionMode is true.
 */
package app.clean.garbage.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.clean.TaskRunner;
import app.clean.AppConfig;
import app.clean.model.group.AppGroupNode;
import app.clean.model.group.ScanItem;
import app.clean.ui.ExpandableCleanAdapter;

import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.database.room.GarbageType;
import snap.clean.boost.fast.security.master.util.AppUtil;

public class GarbageGroupProvider extends BaseNodeProvider {

    /**
     * Maps the title of each category toggled by its checkbox to the checked value as text. A
     * second toggle of the same title removes the entry.
     */
    public Map<String, String> checkedItems = new HashMap<>();
    /**
     * Maps a category title to the adapter position where it was last bound, recorded only in the
     * result state. A later bind at a new position overwrites the entry.
     */
    public Map<String, String> groupPositions = new HashMap<>();
    /**
     * One of the four flags that isSelectionMode checks. While it is set, checkbox and row taps do
     * nothing.
     */
    public boolean selectionActive = false;
    /**
     * Receives row clicks after an expand or collapse. It may be null, and then a click only
     * expands or collapses the row.
     */
    public ExpandableCleanAdapter.Host listener;

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_scan_result_group;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, BaseNode o) {
        ScanItem item = (ScanItem) o;
        // State 1 shows the scanning progress, state 2 shows the scan result
        if (item.expandState == 2) {
            groupPositions.put(item.title, String.valueOf(baseViewHolder.getAdapterPosition()));
        }
        // Types other than AD, TEMP, APK and UNINSTALL keep the general clean icon.
        int iconId = R.drawable.icon_scan_clean;
        if (item.garbageType == GarbageType.TYPE_AD) {
            iconId = R.drawable.icon_scan_ad;
        } else if (item.garbageType == GarbageType.TYPE_TEMP) {
            iconId = R.drawable.icon_scan_shrank;
        } else if (item.garbageType == GarbageType.TYPE_APK) {
            iconId = R.drawable.icon_scan_apk;
        } else if (item.garbageType == GarbageType.TYPE_UNINSTALL) {
            iconId = R.drawable.icon_scan_uninstalled;
        }
        Glide.with(baseViewHolder.itemView.getContext()).load(iconId)
                .into((ImageView) baseViewHolder.getView(R.id.iv_type_cover));
        // While scanning, the progress bar takes the place of the arrow, the checkbox and the
        // size.
        if (item.expandState == 1) {
            baseViewHolder.setGone(R.id.fast_scanning_animation, false)
                    .setGone(R.id.iv_arrow, true)
                    .setGone(R.id.checkbox, true)
                    .setGone(R.id.tv_scanresult_size, true);
            ProgressBar progressBar = baseViewHolder.getView(R.id.fast_scanning_animation);
            Drawable progressDrawable = AppUtil.getDrawableCompat(progressBar.getContext(),
                    R.drawable.progress_scan_time);
            // If the drawable cannot be obtained, the progress bar keeps its existing drawable.
            if (progressDrawable != null) {
                progressBar.setIndeterminate(false);
                progressBar.setIndeterminateDrawable(progressDrawable);
            }
        } else {
            baseViewHolder.setGone(R.id.fast_scanning_animation, true)
                    .setGone(R.id.checkbox, false)
                    .setGone(R.id.iv_arrow, false)
                    .setGone(R.id.tv_scanresult_size, false);
            // Every bind in the result state replays a 300 ms scale-up of the checkbox from half
            // size to full size.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(baseViewHolder.getView(R.id.checkbox), "scaleX", .5f, 1.0f),
                    ObjectAnimator.ofFloat(baseViewHolder.getView(R.id.checkbox), "scaleY", .5f, 1.0f)
            );
            animatorSet.start();
        }

        // The checkbox shows one of three states: all children checked, none checked, or a mix.
        // Example: children checked, unchecked, checked clear both flags and give the partial
        // image. A null or empty child list leaves both flags true, so the all-checked image is
        // shown.
        if (item.expandState == 2) {
            List<BaseNode> childNode = item.children;
            boolean allChecked = true;
            boolean allUnchecked = true;
            if (childNode != null) {
                for (BaseNode baseNode : childNode) {
                    AppGroupNode appGroupNode = (AppGroupNode) baseNode;
                    if (!appGroupNode.checked) {
                        allChecked = false;
                    } else {
                        allUnchecked = false;
                    }
                }
            }
            // The arrow here mirrors the current expanded state; onClick swaps it ahead of the
            // toggle.
            baseViewHolder.setImageResource(R.id.iv_arrow,
                    item.isExpanded() ? R.drawable.open_check_arrow : R.drawable.retract_arrow);
            int checkResId;
            if (allChecked) {
                checkResId = R.drawable.checkbox_background;
            } else if (allUnchecked) {
                checkResId = R.drawable.icon_unchecked;
            } else {
                checkResId = R.drawable.checked_circle;
            }
            baseViewHolder.setImageResource(R.id.checkbox, checkResId);
        }
        // Title and size are set in both the scanning and the result state.
        baseViewHolder
                .setText(R.id.tv_item_title, item.title)
                .setText(R.id.tv_scanresult_size, AppUtil.formatSizeBytes(item.totalSize));
    }

    @Override
    public void onViewHolderCreated(final BaseViewHolder holder, int viewType) {
        holder.findView(R.id.fl_group_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (!isSelectionMode()) {
                    ScanItem item = null;
                    // A failure while reading or toggling the item is only logged, and the refresh
                    // below still runs.
                    try {
                        item = (ScanItem) getAdapter().getData().get(holder.getAdapterPosition());
                        item.setCheck(!item.checked);
                        if (checkedItems.containsKey(item.title)) {
                            checkedItems.remove(item.title);
                        } else {
                            checkedItems.put(item.title, String.valueOf(item.checked));
                        }
                    } catch (Exception e) {
                        Log.e("FirstProvider", e.toString());
                    }
                    // If the next row is an AppGroupNode, the scan moves forward to the row before
                    // the next ScanItem or the end of the list, which also takes in expanded file
                    // rows. Example: a category at 0, children at 1 to 3 and the next category at
                    // 4. nextPos runs 2, 3, stops at 4, steps back to 3, and 4 rows from 0 are
                    // refreshed.
                    int curPos = holder.getAdapterPosition() + 1;
                    if (getAdapter().getData().size() > curPos &&
                            getAdapter().getData().get(curPos) instanceof AppGroupNode) {

                        int nextPos = curPos + 1;
                        while (getAdapter().getData().size() > nextPos
                                && !(getAdapter().getData().get(nextPos) instanceof ScanItem)) {
                            nextPos++;
                        }
                        nextPos--;
                        getAdapter().notifyItemRangeChanged(holder.getAdapterPosition(),
                                nextPos - holder.getAdapterPosition() + 1);
                    } else {
                        // A collapsed or empty category refreshes only its own row.
                        getAdapter().notifyItemChanged(holder.getAdapterPosition());
                    }
                    ((ExpandableCleanAdapter) getAdapter()).onChildChanged(item);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        // Row taps act only in the result state and outside selection mode.
        if (!isSelectionMode()) {
            ScanItem item = (ScanItem) data;
            if (item.expandState == 2) {
                // The arrow is set to the state the row will have after the toggle, because
                // isExpanded still reports the old state at this point.
                helper.setImageResource(R.id.iv_arrow,
                        item.isExpanded() ? R.drawable.retract_arrow : R.drawable.open_check_arrow);
                // lastItem is true only for a collapsed row in the final position, that is, a row
                // about to expand at the bottom of the list.
                boolean lastItem = position == getAdapter().getData().size() - 1 && !item.isExpanded();
                getAdapter().expandOrCollapse(position, true, true, 110);
                if (listener != null) {
                    listener.onGroupClick(helper, view, item, position, lastItem);
                }
            }
        }
    }

    /**
     * The listener is stored as given; onClick tolerates null.
     */
    public GarbageGroupProvider(ExpandableCleanAdapter.Host listener) {
        this.listener = listener;
    }

    /**
     * True when any one of four flags is set: scanning, a task running, selectionActive, or a task
     * finished.
     */
    public final boolean isSelectionMode() {
        return AppConfig.getInstance().isScanning
                || TaskRunner.getInstance().isRunning
                || selectionActive
                || TaskRunner.getInstance().isFinished;
    }
}
