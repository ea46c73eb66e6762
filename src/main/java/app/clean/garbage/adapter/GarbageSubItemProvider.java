package app.clean.garbage.adapter;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.clean.model.group.FileItemNode;
import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.util.AppUtil;

public class GarbageSubItemProvider extends g.a.a.a.a.a.b {

    @Override
    public int b() {
        return 3;
    }

    @Override
    public int c() {
        return R.layout.item_scan_result_sub;
    }

    @Override
    public void a(BaseViewHolder baseViewHolder, Object o) {
        FileItemNode data = (FileItemNode) o;
        baseViewHolder.setText(R.id.tv_item_title, data.path);

        baseViewHolder.setText(R.id.tv_scanresult_size, AppUtil.formatSizeBytes(data.totalSize));
        baseViewHolder.setImageResource(R.id.checkbox, data.checked
                ? R.drawable.checkbox_background
                : R.drawable.icon_unchecked);
    }

    @Override
    public void a(BaseViewHolder holder, int viewType) {
        holder.findView(R.id.checkbox).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // Only this file's flag is toggled and only its own row is refreshed. The
                // enclosing app and group rows are not redrawn here, so their checkboxes keep
                // their previous look until rebound.
                FileItemNode node = (FileItemNode) d().c.get(holder.getAdapterPosition());
                node.setCheck(!node.checked);
                d().c(holder.getAdapterPosition());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

}
