/*
 * Middle level of the junk tree: one app's group of FileItemNode children inside an expandable
 * list node. The constructor sums the children's total and selected sizes into this group's own
 * fields. ScanItem later stamps the garbage type on the group and adds its totalSize to its own.
 * setCheck pushes a check state down to every child and moves selectedSize by each child's
 * selected size.
 */
package app.clean.model.group;

import android.graphics.drawable.Drawable;

import java.math.BigDecimal;
import java.util.List;

import app.clean.model.GarbageItem;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import snap.clean.boost.fast.security.master.database.room.GarbageType;

public class AppGroupNode extends BaseExpandNode implements GarbageItem {
    public List<BaseNode> children;
    public String label;
    public Drawable icon;
    public String title;
    public String packageName;
    public BigDecimal totalSize = new BigDecimal("0");
    public BigDecimal selectedSize = new BigDecimal("0");
    public GarbageType garbageType;
    public boolean checked = true;
    public boolean flagged;

    public AppGroupNode(List<BaseNode> children, String label) {
        this.children = children;
        this.label = label;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                // Every child must be a FileItemNode, or the cast throws. For example, children
                // with totals 10 and 30 give a totalSize of 40.
                FileItemNode fileItemEntity = (FileItemNode) children.get(i);
                this.totalSize = this.totalSize.add(fileItemEntity.totalSize);
                this.selectedSize = this.selectedSize.add(fileItemEntity.selectedSize);
            }
        }
        // Groups always start collapsed, whatever the caller wants.
        setExpanded(false);
    }

    /**
     * Each child's setCheck runs before its selected size is read. Checking a child first resets
     * its selected size to its total, and unchecking keeps the old value.
     */
    public void setCheck(boolean isSelected) {
        this.checked = isSelected;
        if (this.children != null) {
            for (FileItemNode fileItemEntity : (List<FileItemNode>) (List) this.children) {
                fileItemEntity.setCheck(isSelected);
                if (isSelected) {
                    // This adds on top of the current selectedSize rather than recomputing it.
                    // When unchecking children of 10 and 30 from 40, it subtracts each in turn and
                    // reaches 0.
                    this.selectedSize = this.selectedSize.add(fileItemEntity.selectedSize);
                } else {
                    this.selectedSize = this.selectedSize.subtract(fileItemEntity.selectedSize);
                }
            }
        }
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getTitle() {
        return this.title;
    }

    public List<BaseNode> getChildNode() {
        return this.children;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public BigDecimal getSize() {
        return this.totalSize;
    }

    public GarbageType getGarbageType() {
        return this.garbageType;
    }
}
