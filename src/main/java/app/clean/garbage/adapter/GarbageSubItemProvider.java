/*
 * Renders the third-level rows, one per FileItemNode, with a label, a formatted size and a
 * checkbox image, and flips a node's check when its checkbox is tapped. Unlike the app-row
 * provider, a toggle here refreshes only this row. It records nothing in a map and does not notify
 * the parent rows.
 */
package app.clean.garbage.adapter;

import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.clean.model.group.FileItemNode;
import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.util.AppUtil;

public class GarbageSubItemProvider extends BaseNodeProvider {

    @Override
    public int getItemViewType() {
        // This view type is distinct from the 1 and 2 used by the category and app-row providers.
        return 3;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_scan_result_sub;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, BaseNode o) {
        FileItemNode data = (FileItemNode) o;
        baseViewHolder.setText(R.id.tv_item_title, data.label);

        baseViewHolder.setText(R.id.tv_scanresult_size, AppUtil.formatSizeBytes(data.totalSize));
        baseViewHolder.setImageResource(R.id.checkbox, data.checked
                ? R.drawable.checkbox_background
                : R.drawable.icon_unchecked);
    }

    @Override
    public void onViewHolderCreated(BaseViewHolder holder, int viewType) {
        // Here the checkbox itself, not an icon frame, takes the tap.
        holder.findView(R.id.checkbox).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // The node is read from the adapter's data at the holder's current position and
                // redrawn in place after the toggle.
                FileItemNode node = (FileItemNode) getAdapter().getData().get(holder.getAdapterPosition());
                node.setCheck(!node.checked);
                getAdapter().notifyItemChanged(holder.getAdapterPosition());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

}
