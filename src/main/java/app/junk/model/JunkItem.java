/*
 * Mutable node for a junk entry with a size, names, paths and optional child nodes, ordered by
 * size. Instances are made through the nested builder, which copies its fields in the private
 * constructor, or through the no-argument constructor with fields assigned directly.
 */
package app.junk.model;

import java.util.ArrayList;
import java.util.List;

import snap.clean.boost.fast.security.master.database.room.GarbageType;

public class JunkItem implements Comparable<JunkItem> {
    public long size;
    public String path;
    public String name;
    public String label;
    /** The file's absolute path (path may hold the APK's package name instead). */
    public String filePath;
    public List<JunkItem> children;

    private JunkItem(JunkItemBuilder builder) {
        name = builder.name;
        setSize(builder.size);
        setPath(builder.path);
        label = builder.label;
        children = builder.children;
        filePath = builder.filePath;
    }

    public JunkItem() {}

    /**
     * Orders by ascending size, for example 10 against 20 gives -1. Null counts as smaller, so
     * this item sorts after it.
     */
    public int compareTo(JunkItem junkItem) {
        if (junkItem != null) {
            long j = this.size;
            long j2 = junkItem.size;
            if (j > j2) {
                return 1;
            }
            return j < j2 ? -1 : 0;
        }
        return 1;
    }

    public void setSize(long j) {
        this.size = j;
    }

    public void setPath(String str) {
        this.path = str;
    }

    /**
     * Creates the list on first access, so callers never get null and can add to the result
     * directly.
     */
    public List<JunkItem> getChildren() {
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    /**
     * Has setters only for size, name and filePath; path, label and children stay at their
     * defaults unless assigned directly as public fields.
     */
    public static final class JunkItemBuilder {
        public String name;
        public long size;
        public String path;
        public String label;
        public GarbageType garbageType;
        public List<JunkItem> children;
        public String filePath;

        public JunkItemBuilder size(long size) {
            this.size = size;
            return this;
        }

        public JunkItemBuilder name(String name) {
            this.name = name;
            return this;
        }

        public JunkItemBuilder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public JunkItem build() {
            return new JunkItem(this);
        }
    }
}
