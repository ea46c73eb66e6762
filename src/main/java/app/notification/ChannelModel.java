/*
 * Immutable value describing one notification channel. It holds an id, a string resource for the
 * display name, an importance level, an optional lock-screen visibility and whether sound and
 * vibration are forced off. equals, hashCode and toString all use the five fields, so two models
 * with equal values are interchangeable in sets or as map keys.
 */
package app.notification;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelModel {
    public final String id;
    public final int nameRes;
    public final int importance;
    /**
     * Null means no override, leaving the channel at the PUBLIC lock-screen visibility that
     * NotificationChannels.createChannels sets first.
     */
    public final Integer visibility;
    public final boolean forceSilent;

    /**
     * @param id          唯一标示
     * @param nameRes     显示名称
     * @param importance  重要等级
     * @param visibility  显示方式
     * @param forceSilent 是否强制静音
     */
    public ChannelModel(String id, int nameRes, int importance, Integer visibility, boolean forceSilent) {
        // The id check runs before any field is assigned, so a constructed model always has a
        // non-null id.
        if (id == null) {
            Intrinsics.checkNotNullParameter(id, "id");
            throw null;
        }
        this.id = id;
        this.nameRes = nameRes;
        this.importance = importance;
        this.visibility = visibility;
        this.forceSilent = forceSilent;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ChannelModel) {
                ChannelModel other = (ChannelModel) o;
                if (Intrinsics.areEqual(id, other.id) && nameRes == other.nameRes && importance == other.importance
                        && Intrinsics.areEqual(visibility, other.visibility) && forceSilent == other.forceSilent) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the usual multiply-by-31 step, in the same order and over
        // the same fields that equals compares.
        int result = id != null ? id.hashCode() : 0;
        result = result * 31 + Integer.hashCode(nameRes);
        result = result * 31 + Integer.hashCode(importance);
        result = result * 31 + (visibility != null ? visibility.hashCode() : 0);
        return result * 31 + (forceSilent ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ChannelModel(id=" + id + ", nameRes=" + nameRes + ", importance=" + importance
                + ", visibility=" + visibility + ", forceSilent=" + forceSilent + ")";
    }

}
