/*
 * Draws each AppInfo row (view type 1): icon, name, size, check mark and last-used text, with
 * compactMode deciding which fields are visible. It owns the selection set, toggles an app in or
 * out when its check area is tapped and reports the whole set to listener. Tapping a row that has
 * children expands or collapses it.
 */
package app.clean.ui.item;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.channel.AppContext;
import app.channel.FormatUtil;
import app.clean.ui.AppListAdapter;

import snap.clean.boost.fast.security.master.R;
import snap.clean.boost.fast.security.master.bean.AppInfo;
import snap.clean.boost.fast.security.master.util.AppUtil;

public class AppItemProvider extends BaseNodeProvider {

    public AppListAdapter.SelectionListener listener;
    public boolean compactMode;

    /**
     * The unused-days threshold is read once when the provider is created.
     */
    public long unusedDays = AppContext.getDayForSppSort();

    /**
     * Replaces the set's contents (null just clears it) and notifies the listener even if nothing
     * changed; the items' own check flags are not touched.
     */
    public void setSelectedApps(List<AppInfo> selectedApps) {
        this.selectedApps.clear();
        if (selectedApps != null) {
            this.selectedApps.addAll(selectedApps);
        }
        if (listener != null) {
            listener.onSelectionChanged(this.selectedApps);
        }
    }

    /**
     * A HashSet, so adding the same AppInfo twice keeps one entry, as decided by AppInfo's equals
     * and hashCode.
     */
    public Set<AppInfo> selectedApps = new HashSet<>();

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_installed_apps;
    }


    @Override
    public void convert(BaseViewHolder helper, BaseNode item) {
        AppInfo data = (AppInfo) item;
        // The icon is loaded lazily and cached on the AppInfo, so later binds reuse it.
        if (data.getDrawable() == null) {
            data.setDrawable(AppUtil.loadAppIcon(data.getPackageName()));
        }
        Glide.with(helper.itemView.getContext()).load(data.getDrawable()).into((ImageView) helper.getView(R.id.packageIcon));

        helper.setImageDrawable(R.id.packageIcon, data.getDrawable())
                .setText(R.id.packageName, data.getName())
                .setText(R.id.size, AppUtil.formatSizeBytes(new BigDecimal(data.getSize())))
                .setImageResource(R.id.checkStatus, data.isCheck() ? R.drawable.icon_checked_app_2 : R.drawable.ic_icon_selected_no);
        // Launch count 0 gives the unknown-time text in the invalid color, -1 compares the
        // last-used time with unusedDays, and any other value gives the plain unknown string.
        if (data.getLaunchCount() == 0) {
            helper.setText(R.id.lastUsedTime, AppUtil.getString(R.string.unknow_used_time))
                    .setTextColor(R.id.lastUsedTime, ContextCompat.getColor(helper.itemView.getContext(), R.color.color_app_last_used_time_invalid));
        } else if (data.getLaunchCount() == -1) {
            // Example: with unusedDays 30 and a last use 45.9 days ago, the gap exceeds 30 days,
            // and integer division shows 45 days in the junk-media color.
            boolean unknown = System.currentTimeMillis() - data.getLastUsedTime() > TimeUnit.DAYS.toMillis(unusedDays);
            String lastUsedTime;
            int color;
            if (unknown) {
                long unusedMillis = System.currentTimeMillis() - data.getLastUsedTime();
                long days = unusedMillis / TimeUnit.DAYS.toMillis(1);
                lastUsedTime = String.format(AppUtil.getString(R.string.not_used_for_days), days);
                color = ContextCompat.getColor(helper.itemView.getContext(), R.color.color_size_junk_media);
            } else {
                lastUsedTime = String.format(AppUtil.getString(R.string.last_time_used), FormatUtil.formatDate(data.getLastUsedTime()));
                color = ContextCompat.getColor(helper.itemView.getContext(), R.color.color_app_last_used_time_valid);

            }
            helper.setTextColor(R.id.lastUsedTime, color);
            helper.setText(R.id.lastUsedTime, lastUsedTime);
        } else {
            helper.setText(R.id.lastUsedTime, AppContext.appContext.getString(R.string.unknow));
        }
        // A size of 0 overwrites the formatted size set above.
        if (data.getSize() == 0)
            helper.setText(R.id.size, AppContext.appContext.getString(R.string.unknow));

        // Outside compactMode this replaces the last-used text chosen above with a plain date in
        // the valid color.
        if (!compactMode)
            helper.setTextColor(R.id.lastUsedTime, ContextCompat.getColor(helper.itemView.getContext(), R.color.color_app_last_used_time_valid))
                    .setText(R.id.lastUsedTime, FormatUtil.formatDate(data.getLastUsedTime()));

        // setGone hides a view when its flag is true: outside compactMode the size hides on API 26
        // and above, the remove button hides, and the last-used text hides too; below API 22 the
        // last-used text hides in every mode.
        helper.setGone(R.id.size, !compactMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        helper.setGone(R.id.removeApp, !compactMode);
        helper.setGone(R.id.lastUsedTime, !compactMode || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1);


    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        BaseNode entity = data;
        // Only rows with children expand or collapse, animated and notified, with 110 passed on as
        // the payload.
        if (entity.getChildNode() != null && entity.getChildNode().size() > 0)
            getAdapter().expandOrCollapse(position, true, true, 110);

    }

    @Override
    public void onViewHolderCreated(BaseViewHolder holder, int position) {
        super.onViewHolderCreated(holder, position);
        // The click listener is attached once per holder, so the row is found by its position at
        // click time; a position of -1 means the holder is no longer in the list.
        holder.findView(R.id.checkStatusWrapper).setOnClickListener(view -> {
            if (getAdapter() != null && holder.getAdapterPosition() != -1) {
                AppInfo item = (AppInfo) getAdapter().getData().get(holder.getAdapterPosition());
                item.setCheck(!item.isCheck());

                if (item.isCheck()) {
                    selectedApps.add(item);
                } else {
                    selectedApps.remove(item);
                }

                // Only this row is redrawn, so the check icon updates before the listener hears
                // the new set.
                getAdapter().notifyItemChanged(holder.getAdapterPosition());
                if (listener != null) {
                    listener.onSelectionChanged(selectedApps);
                }
            }

            // The analytics call runs whether or not the toggle took effect.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        // The last-used text is hidden at creation on devices below API 22.
        holder.setGone(R.id.lastUsedTime, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1);
    }

}
