/*
 * Plain holder for one cleaning rule, read through getters. Every field is public and can be set
 * directly after the no-arg constructor, and nothing here validates or converts the values.
 */
package snap.clean.boost.fast.security.master.database.room;

import androidx.annotation.Keep;

@Keep
public final class CleanRule {
    public Long ruleId;

    public Long appJunkId;

    public String description;

    /** is file or folder **/
    public boolean file;

    public String type;

    public String path;

    /**
     * A primitive int, so an unset rule reads 0, whereas the Long ids read null.
     */
    public int priority;

    public String reaction;

    public CleanRule() {

    }

    public final Long getAppJunkId() {
        return appJunkId;
    }

    public final String getDescription() {
        return description;
    }

    public final boolean getFile() {
        return file;
    }

    public final String getPath() {
        return path;
    }

    public final int getPriority() {
        return priority;
    }

    public final String getReaction() {
        return reaction;
    }

    public final Long getRuleId() {
        return ruleId;
    }

    public final String getType() {
        return type;
    }
}
