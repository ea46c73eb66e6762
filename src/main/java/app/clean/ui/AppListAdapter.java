/*
 * Shows a node list of installed apps (AppInfo rows) with size rows (AppInfo.AppSize) nested under
 * them, using AppItemProvider for view type 1 and AppSizeItemProvider for view type 2. The
 * selection set and its listener live in the AppItemProvider kept as selectHelper, and remove()
 * keeps that set in step with the list.
 */
package app.clean.ui;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.clean.ui.item.AppItemProvider;
import app.clean.ui.item.AppSizeItemProvider;

import snap.clean.boost.fast.security.master.bean.AppInfo;

public class AppListAdapter extends BaseNodeAdapter {

    /**
     * The app row provider also owns the selection state; the adapter reads selectedApps and
     * listener from it directly.
     */
    public final AppItemProvider selectHelper;

    // A removed app also leaves the selection.
    @Override
    public void remove(BaseNode data) {
        super.remove(data);
        if (data instanceof AppInfo)
            if (selectHelper.selectedApps.remove((AppInfo) data)) {
                if (selectHelper.listener != null) {
                    selectHelper.listener.onSelectionChanged(selectHelper.selectedApps);
                }
            }
    }

    public void removeAllAppInfo() {
        // Apps are copied out first because collapsing removes child rows from getData(), which
        // would change the list while it is being iterated.
        List<AppInfo> list = new ArrayList<>();
        for (BaseNode o : getData())
            if (o instanceof AppInfo)
                list.add((AppInfo) o);
        // The index is looked up again for each app because earlier collapses shift positions;
        // each collapse runs without animation.
        for (AppInfo app : list)
            collapse(getData().indexOf(app), false, true, null);
    }

    public interface SelectionListener {
        void onSelectionChanged(Set<AppInfo> selectedApps);
    }

    public AppListAdapter() {
        super();
        this.selectHelper = new AppItemProvider();
        AppSizeItemProvider sizeProvider = new AppSizeItemProvider();

        addNodeProvider(selectHelper);
        addNodeProvider(sizeProvider);
    }

    @Override
    public int getItemType(List<? extends BaseNode> data, int position) {
        BaseNode item = data.get(position);
        // These types must match the values the providers return from getItemViewType(): 1 for apps, 2 for size
        // rows. Any other item gets -1.
        if (item instanceof AppInfo) return 1;
        if (item instanceof AppInfo.AppSize) return 2;
        return -1;
    }

}
