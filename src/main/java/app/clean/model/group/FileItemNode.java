/*
 * Leaf of the junk tree holding one entry's total and selected sizes and a check flag.
 * AppGroupNode and ScanItem read these fields to total their sizes.
 */
package app.clean.model.group;

import java.math.BigDecimal;
import java.util.List;

import app.clean.model.GarbageItem;
import com.chad.library.adapter.base.entity.node.BaseNode;
import snap.clean.boost.fast.security.master.database.room.GarbageType;

public class FileItemNode extends BaseNode implements GarbageItem {
    public String title;
    public String label;
    public GarbageType garbageType;
    public BigDecimal totalSize = new BigDecimal("0");
    public BigDecimal selectedSize = new BigDecimal("0");
    public boolean checked = true;

    public FileItemNode(String label) {
        this.label = label;
    }

    /**
     * Checking an item whose total is 25 sets its selected size to 25.
     */
    public void setCheck(boolean isSelected) {
        this.checked = isSelected;
        BigDecimal size = this.totalSize;
        // unchecking keeps the last selected size so the parent can subtract it
        if (this.checked) {
            this.selectedSize = size;
        }
    }

    /**
     * This is ignored while the item is unchecked, so its selected size stays as it was until the
     * item is checked again.
     */
    public void setSelectedSize(BigDecimal totalSelectedSize) {
        if (this.checked) {
            this.selectedSize = totalSelectedSize;
        }
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * A null child list marks this node as a leaf.
     */
    public List<BaseNode> getChildNode() {
        return null;
    }

    public BigDecimal getSize() {
        return this.totalSize;
    }

    public GarbageType getGarbageType() {
        return this.garbageType;
    }
}
