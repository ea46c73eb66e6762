package snap.clean.boost.fast.security.master.bean;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.ArrayList;
import java.util.List;

import app.clean.model.AppItem;

/**
 * One installed app of the app manager list: a BaseRecyclerViewAdapterHelper node whose only
 * child, once its size is read, is its AppSize row. Two AppInfo are the same app when their
 * package names are equal.
 */
public class AppInfo extends BaseExpandNode {

    private String packageName;
    private String name;
    /**
     * 0: not used for a year or never seen; -1: used, lastUsedTime holds when; -2: from the cache.
     */
    private int launchCount = -1;
    private long lastUsedTime;
    private boolean check;
    /**
     * transient makes Gson skip the icon, so an AppInfo read back from JSON has no drawable until
     * one is set.
     */
    private transient Drawable drawable;
    private AppSize appSize;

    /**
     * Used by JSON reading. launchCount then starts at -1 and check starts false.
     */
    public AppInfo() {
    }

    /**
     * Copies the AppItem's fields; check stays false.
     */
    public AppInfo(AppItem appKey) {
        packageName = appKey.packageName;
        name = appKey.getName();
        launchCount = appKey.getLaunchCount();
        lastUsedTime = appKey.getLastUsedTime();
        drawable = appKey.getIcon();
        appSize = appKey.getAppSize();
    }

    public String getPackageName() {
        return packageName;
    }

    public AppInfo setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getName() {
        return name;
    }

    public AppInfo setName(String name) {
        this.name = name;
        return this;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public AppInfo setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
        return this;
    }

    public long getLastUsedTime() {
        return lastUsedTime;
    }

    public void setLastUsedTime(long lastUsedTime) {
        this.lastUsedTime = lastUsedTime;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Null until the sizes have been read.
     */
    public AppSize getAppSize() {
        return appSize;
    }

    public void setAppSize(AppSize appSize) {
        this.appSize = appSize;
    }

    /**
     * Code plus data bytes; 0 while the sizes are unknown.
     */
    public long getSize() {
        // Example: 30 MB of code plus 12 MB of data gives 42 MB. A missing appSize counts as 0.
        return appSize == null ? 0 : appSize.getAppSize() + appSize.getAppDataSize();
    }

    @Override
    public List<BaseNode> getChildNode() {
        // Builds a new list on each call. With no appSize, the node expands to nothing.
        List<BaseNode> children = new ArrayList<>();
        if (appSize != null) {
            children.add(appSize);
        }
        return children;
    }

    @Override
    public boolean equals(Object o) {
        // Only the package name decides equality; name, sizes and check state are ignored. Two
        // null package names count as equal.
        return o instanceof AppInfo && (packageName == null ? ((AppInfo) o).packageName == null : packageName.equals(((AppInfo) o).packageName));
    }

    @Override
    public int hashCode() {
        // Kept in line with equals: the same package gives the same hash, and null hashes to 0.
        return packageName == null ? 0 : packageName.hashCode();
    }

    /**
     * The size row shown under an expanded app: its code and data bytes.
     */
    public static class AppSize extends BaseNode {
        private final long appSize;
        private final long appDataSize;

        public AppSize(long appSize, long appDataSize) {
            this.appSize = appSize;
            this.appDataSize = appDataSize;
        }

        public long getAppSize() {
            return appSize;
        }

        public long getAppDataSize() {
            return appDataSize;
        }

        @Override
        public List<BaseNode> getChildNode() {
            // A leaf row: null means it has no child level.
            return null;
        }
    }
}
