/*
 * Renders the second-level rows of the garbage scan list, one per AppGroupNode, and lets the user
 * toggle a row's checked state by tapping its icon frame. convert fills in the title, formatted
 * size, a description chosen by garbage type and flag, a checkbox image and an icon picked by the
 * type's ordinal. It also records each bound row's "label position" key under its type's string
 * value in groupPositions. The click listener flips the node's check and records or removes its
 * label in checkedItems. It then refreshes the row and the file rows under it, and finally
 * refreshes the nearest category row above and passes the item to the adapter's onChildChanged.
 */
package app.clean.garbage.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import app.clean.model.group.AppGroupNode;
import app.clean.model.group.FileItemNode;
import app.clean.model.group.ScanItem;
import app.clean.ui.ExpandableCleanAdapter;

import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.database.room.GarbageType;
import snap.clean.boost.fast.security.master.util.AppUtil;

public class GarbageChildProvider extends BaseNodeProvider {

    /**
     * Maps the label of each tapped row to "checked#typeString". A second tap on the same label
     * removes the entry, so only labels toggled an odd number of times remain.
     */
    public Map<String, String> checkedItems = new HashMap<>();
    /**
     * For each garbage type string, holds a newline-joined list of "label position" keys for every
     * row bound so far, built up in convert.
     */
    public Map<String, String> groupPositions = new HashMap<>();
    /**
     * Holds the keys already appended to groupPositions, so rebinding the same row at the same
     * position adds no duplicate line.
     */
    public HashSet<String> childKeys = new HashSet<>();

    @Override
    public int getItemViewType() {
        // The group provider returns 1 and the sub-item provider returns 3, so each of the three
        // row kinds has a distinct view type.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_scan_result_app_group;
    }

    @Override
    public void convert(BaseViewHolder holder, BaseNode data) {
        AppGroupNode appGroupNode = (AppGroupNode) data;
        if (appGroupNode instanceof AppGroupNode) {
            String garbageType = appGroupNode.garbageType.getStringValue();
            // For example, a node labelled "Foo" bound at adapter position 5 gives "Foo 5". The
            // same label bound at another position counts as a new key and is appended again.
            String key = appGroupNode.label + " "
                    + holder.getAdapterPosition();
            if (groupPositions.containsKey(garbageType)) {
                if (!childKeys.contains(key)) {
                    // For example, an existing value "A 3" plus a new key "B 4" becomes "A 3\nB
                    // 4".
                    String value = groupPositions.get(garbageType)
                            + "\n" + key;
                    groupPositions.put(garbageType, value);
                    childKeys.add(key);
                }
            } else {
                groupPositions.put(garbageType, key);
                childKeys.add(key);
            }
        }
        AppGroupNode node = (AppGroupNode) data;
        holder.setText(R.id.tv_item_title, node.label);
        holder.setText(R.id.tv_scanresult_size,
                AppUtil.formatSizeBytes(node.totalSize));
        // APK rows show one of two APK descriptions depending on flagged, and every other type
        // shows the safe-item description.
        holder.setText(R.id.tv_item_desc,
                node.garbageType == GarbageType.TYPE_APK ?
                        node.flagged ? R.string.scan_apk_desc : R.string.apk_bundle_desc
                        : R.string.scan_item_safe);
        // The state icon is shown only for app cache rows.
        holder.setGone(R.id.iv_state, node.garbageType != GarbageType.TYPE_APP_CACHE);
        holder.setImageResource(R.id.checkbox, node.checked ?
                R.drawable.checkbox_background
                : R.drawable.icon_unchecked);
        // The icon is chosen by the type's position in GarbageType
        switch (node.garbageType.ordinal()) {
            case 0:
                // The app icon is loaded only when the node has none, then kept on the node so
                // later binds reuse it.
                if (node.getIcon() == null) {
                    node.icon = AppUtil.loadAppIcon(node.getPackageName());
                }
                Glide.with(getContext()).load(node.getIcon()).into((ImageView) holder.getView(R.id.iv_item_icon));
                break;
            case 1:
                Glide.with(getContext()).load(R.drawable.icon_uninstalled_mask)
                        .into((ImageView) holder.getView(R.id.iv_item_icon));
                break;
            case 2:
                // Unlike ordinal 0, this icon is loaded anew on every bind and is not stored on
                // the node.
                Drawable packageIcon = AppUtil.loadAppIcon(node.getPackageName());
                Glide.with(getContext()).load(packageIcon)
                        .into((ImageView) holder.getView(R.id.iv_item_icon));
                break;
            case 4:
                Glide.with(getContext()).load(R.drawable.icon_trash_mask).into((ImageView) holder.getView(R.id.iv_item_icon));
                break;
            case 7:
                Glide.with(getContext()).load(R.drawable.icon_ad_mask).into((ImageView) holder.getView(R.id.iv_item_icon));
                break;
            // Ordinals without a case leave the icon view untouched.
            default:
                break;
        }
    }

    @Override
    public void onViewHolderCreated(BaseViewHolder holder, int viewType) {
        // Only the icon frame toggles selection, because the row's own onClick does nothing.
        holder.findView(R.id.fl_app_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // A stale holder gives a negative position, and a shrunken list makes the position
                // out of range. In either case the click is only tracked and then ignored.
                if (position < 0 || getAdapter() == null || getAdapter().getData().size() <= position) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                AppGroupNode item = (AppGroupNode) getAdapter().getData().get(position);
                item.setCheck(!item.checked);
                // Entries are toggled by presence, so the stored checked value is the one from the
                // first of each pair of taps.
                if (checkedItems.containsKey(item.label)) {
                    checkedItems.remove(item.label);
                } else {
                    checkedItems.put(item.label, item.checked
                            + "#" + item.garbageType.getStringValue());
                }

                // If the next row is a file row, the scan moves forward to the next AppGroupNode
                // or the end of the list, so that the refresh covers this row and its expanded
                // files. Example: a row at 4 with files at 5 to 7 and the next group at 8. curPos
                // runs 5, 6, 7 and stops at 8, steps back to 7, and 4 rows starting at 4 are
                // refreshed.
                int curPos = holder.getAdapterPosition() + 1;
                if (getAdapter().getData().size() > curPos &&
                        getAdapter().getData().get(curPos) instanceof FileItemNode) {
                    curPos++;
                    while (getAdapter().getData().size() > curPos
                            && !(getAdapter().getData().get(curPos) instanceof AppGroupNode)) {
                        curPos++;
                    }
                    curPos--;
                    getAdapter().notifyItemRangeChanged(holder.getAdapterPosition(),
                            curPos - holder.getAdapterPosition() + 1);
                } else {
                    // When no file rows sit directly below, only this row is refreshed.
                    getAdapter().notifyItemChanged(holder.getAdapterPosition());
                }
                // update parent category state
                position = holder.getAdapterPosition() - 1;
                while (position > -1
                        && !(getAdapter().getData().get(position) instanceof ScanItem)) {
                    position--;
                }
                // When no category row lies above, neither the refresh nor onChildChanged happens.
                if (position > -1) {
                    getAdapter().notifyItemChanged(position);
                    ((ExpandableCleanAdapter) getAdapter()).onChildChanged(item);
                }
                // The click is tracked on both the early-return path and the normal path.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        // Item clicks need no handling; checking is done by the icon area listener
    }
}
