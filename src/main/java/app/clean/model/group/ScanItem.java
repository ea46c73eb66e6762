/*
 * Top level of the junk tree: one garbage type whose AppGroupNode children hold FileItemNode
 * leaves. The constructor stamps its type onto every group and leaf and sums the groups' totals.
 * getSelectedSize recomputes the selection from the check flags on each call. setCheck pushes a
 * check state down and rebuilds the stored selectedSize field. Two items are equal when their
 * garbage types match.
 */
package app.clean.model.group;

import java.math.BigDecimal;
import java.util.List;

import app.clean.model.GarbageItem;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import snap.clean.boost.fast.security.master.database.room.GarbageType;

public class ScanItem extends BaseExpandNode implements GarbageItem {
    public List<BaseNode> children;
    public String title;
    public BigDecimal totalSize = new BigDecimal("0");
    public BigDecimal selectedSize = new BigDecimal("0");
    public GarbageType garbageType;
    public boolean checked = true;
    public int expandState = 1;

    public ScanItem(GarbageType type, List<BaseNode> children, String displayName, boolean expanded) {
        this.children = children;
        this.title = displayName;
        this.garbageType = type;
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                // Every child must be an AppGroupNode, and each of that group's children a
                // FileItemNode, or the casts throw.
                AppGroupNode appGroupNode = (AppGroupNode) children.get(i);
                appGroupNode.garbageType = (type);
                if (appGroupNode.children != null) {
                    for (BaseNode fileItemEntity : appGroupNode.children) {
                        ((FileItemNode) fileItemEntity).garbageType = (type);
                    }
                }

                // Only group totals are summed; groups of 40 and 60 give a totalSize of 100.
                this.totalSize = this.totalSize.add(appGroupNode.totalSize);
            }
        }
        setExpanded(expanded);
    }

    public BigDecimal getSelectedSize() {
        BigDecimal selectedSizeTotal = new BigDecimal(0);
        List<BaseNode> baseItems = this.children;
        if (baseItems != null) {
            for (BaseNode baseItem : baseItems) {
                // A group with no leaves counts whole if its own flag is checked. Otherwise only
                // checked leaves count, and the group's flag is not consulted. For example, a
                // checked leaf of 10 and an unchecked leaf of 30 add 10.
                if (baseItem.getChildNode() == null || baseItem.getChildNode().size() <= 0) {
                    AppGroupNode appGroupNode = (AppGroupNode) baseItem;
                    if (appGroupNode.checked) {
                        selectedSizeTotal = selectedSizeTotal.add(appGroupNode.totalSize);
                    }
                } else {
                    for (FileItemNode fileItemEntity : ((List<FileItemNode>) (List) baseItem.getChildNode())) {
                        if (fileItemEntity.checked) {
                            selectedSizeTotal = selectedSizeTotal.add(fileItemEntity.totalSize);
                        }
                    }
                }
            }
        }
        return selectedSizeTotal;
    }

    public boolean equals(Object obj) {
        ScanItem groupEntity;
        // Only the garbage type is compared; children, title and sizes play no part.
        return (obj instanceof ScanItem) && (groupEntity = (ScanItem) obj).garbageType.equals(this.garbageType);
    }

    public void setCheck(boolean isSelected) {
        this.checked = isSelected;
        // The field is rebuilt from zero, and it gains the totals of only those groups whose flag
        // actually changes. For example, with a checked group of 40 and an unchecked group of 60,
        // setCheck(true) gives 60.
        this.selectedSize = new BigDecimal("0");
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); i++) {
                AppGroupNode appGroupNode = (AppGroupNode) this.children.get(i);
                if (appGroupNode.checked != isSelected) {
                    appGroupNode.setCheck(isSelected);
                    this.selectedSize = this.selectedSize.add(appGroupNode.totalSize);
                }
            }
        }
    }

    public String getTitle() {
        // Returns null rather than the title field set by the constructor.
        return null;
    }

    public List<BaseNode> getChildNode() {
        return this.children;
    }

    public BigDecimal getSize() {
        return this.totalSize;
    }

    public GarbageType getGarbageType() {
        return this.garbageType;
    }
}
