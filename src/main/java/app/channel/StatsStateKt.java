/*
 * Process-wide mutable state shared between screens, held in public static fields with accessors.
 * The static initializer sets the prompt types and the click source to their defaults.
 */
package app.channel;

public final class StatsStateKt
{
    /**
     * The fields are public and writable directly, so the null check in setBoostPromptType only
     * covers writes that go through it.
     */
    public static String cleanPromptType;
    public static long junkSize;
    public static String boostPromptType;
    public static String clickSource;
    public static boolean needShowScoreGuide;

    public static final void setBoostPromptType(String value) {
        if (value == null) {
            // Rejects null so that boostPromptType is never null.
            throw new NullPointerException();
        } else {
            boostPromptType = value;
        }
    }

    public static final String getBoostPromptType() {
        return boostPromptType;
    }

    public static final void setNeedShowScoreGuide(boolean value) {
        needShowScoreGuide = value;
    }

    public static final long getJunkSize() { return junkSize; }

    public static final String getCleanPromptType(){ return cleanPromptType; }

    public static final String getClickSource(){ return clickSource; }

    static {
        // These are the starting values; junkSize starts at 0 and needShowScoreGuide starts at false.
        cleanPromptType = "normal";
        boostPromptType = "normal";
        clickSource = "home_clean_btn";
    }
}
