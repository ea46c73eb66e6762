package app.clean.scan.ui;

import com.chad.library.adapter.base.entity.node.BaseNode;

/**
 * Told when a row's check state has changed, after ExpandableCleanAdapter has updated its
 * selected size.
 */
public interface ChangeCallback {
    /**
     * By this call, the adapter's selected size already includes this change.
     */
    void onItemChanged(BaseNode node);
}
