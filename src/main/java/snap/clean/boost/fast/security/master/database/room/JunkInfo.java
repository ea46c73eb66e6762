/*
 * Mutable model for one scanned junk item that can act as a node in a parent/child tree through
 * its children list and parentId. Identity rests on path: equals and hashCode both use it, so hash
 * sets and maps merge items that share a path. Sorting uses compareTo, which orders by junkSize
 * alone. Only the no-arg constructor yields an object; the fields are filled through setters or
 * directly.
 */
package snap.clean.boost.fast.security.master.database.room;

import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public final class JunkInfo implements Comparable<JunkInfo> {
    /**
     * A Long so that it can be null; junk_id in junk_info is AUTOINCREMENT, so a null id lets the
     * database assign one.
     */
    public Long junkId;
    public String junkName;
    public long junkSize;
    public String packageName;
    public String path;
    public boolean isCheck;
    /**
     * Starts true, so a new item counts as a child until setChild(false) is called.
     */
    public boolean isChild = true;
    public boolean isVisible;
    public GarbageType junkType;
    public int filesCount;
    /**
     * The icon and the children have no column in the junk_info schema, so they live only in
     * memory.
     */
    public Drawable junkIcon;
    public Long parentId;
    public List<JunkInfo> children = new ArrayList<>();

    public JunkInfo() {
    }

    public JunkInfo(Builder builder) {
        this();
        // the builder carries no data, so this constructor always throws
        throw null;
    }

    /**
     * Appends without checking for duplicates and without setting the child's parentId or isChild.
     */
    public final void addChild(JunkInfo junk) {
        this.children.add(junk);
    }

    /**
     * Ascending by size, with a null other always giving 1; for example, sizes 10 and 20 give -1,
     * 20 and 10 give 1, and equal sizes give 0.
     */
    @Override
    public int compareTo(JunkInfo other) {
        if (other != null && this.junkSize <= other.junkSize) {
            return this.junkSize < other.junkSize ? -1 : 0;
        }
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        // Two items with the same non-null path are equal; items without a path only to themselves.
        return o == this || (o instanceof JunkInfo && this.path != null && this.path.equals(((JunkInfo) o).path));
    }

    public final List<JunkInfo> getChildren() {
        return this.children;
    }

    public final int getFilesCount() {
        return this.filesCount;
    }

    public final Drawable getJunkIcon() {
        return this.junkIcon;
    }

    public final Long getJunkId() {
        return this.junkId;
    }

    public final String getJunkName() {
        return this.junkName;
    }

    public final long getJunkSize() {
        return this.junkSize;
    }

    public final GarbageType getJunkType() {
        return this.junkType;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final Long getParentId() {
        return this.parentId;
    }

    public final String getPath() {
        return this.path;
    }

    /**
     * Kept consistent with equals: items with a path hash by that path, and items without one fall
     * back to the identity hash.
     */
    @Override
    public int hashCode() {
        String str = this.path;
        return str != null ? str.hashCode() : super.hashCode();
    }

    public final boolean isCheck() {
        return this.isCheck;
    }

    public final boolean isChild() {
        return this.isChild;
    }

    public final boolean isVisible() {
        return this.isVisible;
    }

    public final void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public final void setChild(boolean isChild) {
        this.isChild = isChild;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getChildren and
     * addChild.
     */
    public final void setChildren(List<JunkInfo> children) {
        this.children = children;
    }

    public final void setFilesCount(int filesCount) {
        this.filesCount = filesCount;
    }

    public final void setJunkIcon(Drawable junkIcon) {
        this.junkIcon = junkIcon;
    }

    public final void setJunkId(Long junkId) {
        this.junkId = junkId;
    }

    public final void setJunkName(String junkName) {
        this.junkName = junkName;
    }

    public final void setJunkSize(long junkSize) {
        this.junkSize = junkSize;
    }

    public final void setJunkType(GarbageType junkType) {
        this.junkType = junkType;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * The children are printed through the list's own toString, which calls this method on each
     * child, so the whole subtree is printed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("JunkInfo(junkId=");
        sb.append(this.junkId);
        sb.append(", junkName=");
        sb.append(this.junkName);
        sb.append(", junkSize=");
        sb.append(this.junkSize);
        sb.append(", packageName=");
        sb.append(this.packageName);
        sb.append(", path=");
        sb.append(this.path);
        sb.append(", isCheck=");
        sb.append(this.isCheck);
        sb.append(", isChild=");
        sb.append(this.isChild);
        sb.append(", isVisible=");
        sb.append(this.isVisible);
        sb.append(", junkType=");
        sb.append(this.junkType);
        sb.append(", filesCount=");
        sb.append(this.filesCount);
        sb.append(", junkIcon=");
        sb.append(this.junkIcon);
        sb.append(", parentId=");
        sb.append(this.parentId);
        sb.append(", children=");
        sb.append(this.children);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Has no fields or methods; passing one to the JunkInfo constructor throws.
     */
    public static final class Builder {
    }
}
