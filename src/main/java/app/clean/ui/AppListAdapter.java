package app.clean.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.clean.ui.item.AppItemProvider;
import app.clean.ui.item.AppSizeItemProvider;

import snap.clean.boost.fast.security.master.bean.AppInfo;

public class AppListAdapter extends g.a.a.a.a.b {

    public final AppItemProvider appProvider;

    // A removed app also leaves the selection.
    public void a(g.a.a.a.a.l.a.b data) {
        super.a(data);
        if (data instanceof AppInfo)
            if (appProvider.selectedApps.remove((AppInfo) data)) {
                // Listeners hear about it only when the app was really in the selection.
                if (appProvider.listener != null) {
                    appProvider.listener.onSelectionChanged(appProvider.selectedApps);
                }
            }
    }

    public void removeAllAppInfo() {
        // Collect first and remove afterwards, so the backing list is not changed while it is
        // being iterated. Each index is looked up again because every removal shifts the positions
        // after it.
        List<AppInfo> list = new ArrayList<>();
        for (g.a.a.a.a.l.a.b o : c)
            if (o instanceof AppInfo)
                list.add((AppInfo) o);
        for (AppInfo app : list)
            a(c.indexOf(app), false, false, true, null);
    }

    public interface SelectionListener {
        void onSelectionChanged(Set<AppInfo> selectedApps);
    }

    public AppListAdapter() {
        super();
        this.appProvider = new AppItemProvider();
        AppSizeItemProvider sizeProvider = new AppSizeItemProvider();

        a(appProvider);
        a(sizeProvider);
    }

    @Override
    public int a(List<? extends g.a.a.a.a.l.a.b> data, int position) {
        g.a.a.a.a.l.a.b item = data.get(position);
        // These types must match the values the providers return from b(): 1 for apps, 2 for size
        // rows. Any other item gets -1.
        if (item instanceof AppInfo) return 1;
        if (item instanceof AppInfo.AppSize) return 2;
        return -1;
    }

}
