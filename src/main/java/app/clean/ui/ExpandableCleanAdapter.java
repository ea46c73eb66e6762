/*
 * Adapter for the junk-scan tree: ScanItem categories (type 1), AppGroupNode entries under them
 * (type 2) and FileItemNode rows (type 3), each drawn by its own provider. It keeps running
 * totalSize and selectedSize sums. onChildChanged adjusts selectedSize as nodes are checked or
 * unchecked and passes the node to listener, and recalculateTotals fills either sum while it is
 * zero. animateRemoval takes certain categories off one per timer tick, then collapses the
 * remaining categories and runs a callback.
 */
package app.clean.ui;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.clean.model.group.AppGroupNode;
import app.clean.model.group.FileItemNode;
import app.clean.model.group.ScanItem;
import app.clean.scan.ui.ChangeCallback;
import app.clean.garbage.adapter.GarbageChildProvider;
import app.clean.garbage.adapter.GarbageGroupProvider;
import app.clean.garbage.adapter.GarbageSubItemProvider;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import rx.Subscription;

import snap.clean.boost.fast.security.master.util.AppUtil;

public class ExpandableCleanAdapter extends BaseNodeAdapter {

    /**
     * Holds the periodic timer started by animateRemoval; it is unsubscribed and set to null on
     * the tick that removes the last item.
     */
    public Subscription debounceSubscription;

    public interface Callback extends ChangeCallback {

    }

    /**
     * A zero value means "not yet summed": recalculateTotals only fills a sum that is zero.
     */
    public BigDecimal totalSize = new BigDecimal("0");
    public BigDecimal selectedSize = new BigDecimal("0");

    public GarbageGroupProvider appGroup;
    public GarbageChildProvider cacheGroup;
    public GarbageSubItemProvider otherGroup;


    public interface Host {
        void onGroupClick(BaseViewHolder holder, android.view.View view, BaseNode group, int position, boolean lastItem);

    }


    // Updates the selected size by the node's check state and reports the node.
    public void onChildChanged(BaseNode group) {
        // A ScanItem contributes its selectedSize and an AppGroupNode its totalSize; any other
        // node leaves size null and only reaches the listener. Example: selectedSize 100, an
        // AppGroupNode of 30 checked gives 130, unchecked again gives 100.
        boolean check = false;
        BigDecimal size = null;
        if (group instanceof ScanItem) {
            ScanItem item = (ScanItem) group;
            check = item.checked;
            size = item.selectedSize;
        }
        if (group instanceof AppGroupNode) {
            AppGroupNode item = (AppGroupNode) group;
            check = item.checked;
            size = item.totalSize;
        }
        if (size != null) {
            selectedSize = check ? selectedSize.add(size) : selectedSize.subtract(size);
        }
        if (listener != null) {
            listener.onItemChanged(group);
        }
    }


    public ExpandableCleanAdapter(Host host) {
        super();
        appGroup = new GarbageGroupProvider(host);
        cacheGroup = new GarbageChildProvider();
        otherGroup = new GarbageSubItemProvider();

        addNodeProvider(appGroup);
        addNodeProvider(cacheGroup);
        addNodeProvider(otherGroup);
    }

    @Override
    public int getItemType(List<? extends BaseNode> data, int position) {
        BaseNode item = data.get(position);
        if (item instanceof ScanItem) return 1;
        if (item instanceof AppGroupNode) return 2;
        if (item instanceof FileItemNode) return 3;
        return -1;
    }

    /**
     * Receives each node passed to onChildChanged; may be null.
     */
    public Callback listener;

    public void collapseApps() {
        // Categories are copied first because collapsing edits getData() during the loop; these
        // collapses are animated.
        List<ScanItem> list = new ArrayList<>();
        for (BaseNode o : getData())
            if (o instanceof ScanItem)
                list.add((ScanItem) o);
        for (ScanItem app : list)
            collapse(getData().indexOf(app), true, true, null);
    }

    public void recalculateTotals() {
        // Only ScanItem nodes are summed. Example: after removeChecked resets both sums to 0,
        // categories of 200 and 50 give totalSize 250.
        if (totalSize.compareTo(new BigDecimal("0")) == 0)
            for (BaseNode o : getData())
                if (o instanceof ScanItem)
                    totalSize = totalSize.add(((ScanItem) o).totalSize);
        if (selectedSize.compareTo(new BigDecimal("0")) == 0)
            for (BaseNode o : getData())
                if (o instanceof ScanItem)
                    selectedSize = selectedSize.add(((ScanItem) o).getSelectedSize());
    }

    public void removeChecked() {
        // Every child of a ScanItem is cast to AppGroupNode, so a category holding any other node
        // type throws ClassCastException here.
        ArrayList<BaseNode> itemsToRemove = new ArrayList<>();
        // Checked children of an expanded group already sit in getData(), so the AppGroupNode branch
        // catches them.
        for (BaseNode o : getData())
            if (o instanceof ScanItem) {
                ScanItem item = (ScanItem) o;
                // 只处理收起的分组, 收集其中已勾选的子项.
                if (item.isExpanded() || item.getChildNode() == null) continue;
                for (BaseNode child : item.getChildNode()) {
                    AppGroupNode appGroupNode = (AppGroupNode) child;
                    if (appGroupNode.checked) itemsToRemove.add(child);
                }
            } else if (o instanceof AppGroupNode) {
                AppGroupNode item = (AppGroupNode) o;
                if (item.checked) itemsToRemove.add(item);
            }
        // All collected nodes are removed in one call; the totals are then summed again from zero.
        setList(itemsToRemove);
        // Both sums are zeroed first, because recalculateTotals skips a sum that is not zero.
        totalSize = new BigDecimal("0");
        selectedSize = new BigDecimal("0");
        recalculateTotals();
    }

    public void animateRemoval(Runnable afterRemoval) {
        // Only ScanItem nodes whose expandState equals 1 are queued for the one-by-one removal.
        List<BaseNode> objects = new ArrayList<>();
        for (BaseNode o : getData())
            if (o instanceof ScanItem && ((ScanItem) o).expandState == 1)
                objects.add(o);
        if (objects.size() > 0)
            debounceSubscription = AppUtil.schedulePeriodic(0, 400, TimeUnit.MILLISECONDS, aLong -> {
                if (objects.size() > 0) remove(objects.remove(0));
                // The tick that empties the queue stops the timer, collapses the categories left
                // and runs afterRemoval exactly once.
                if (objects.size() == 0) {
                    if (debounceSubscription != null && !debounceSubscription.isUnsubscribed())
                        debounceSubscription.unsubscribe();
                    debounceSubscription = null;
                    collapseApps();
                    if (afterRemoval != null) afterRemoval.run();
                }
            });
        else {
            // With nothing queued, the collapse and the callback happen at once with no timer.
            collapseApps();
            if (afterRemoval != null) afterRemoval.run();
        }
    }
}
