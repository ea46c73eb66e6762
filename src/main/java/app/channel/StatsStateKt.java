package app.channel;

public final class StatsStateKt
{
    public static String pageType;
    public static long startTime;
    public static String fromPage;
    public static String clickSource;
    public static boolean active;

    public static final void setFromPage(String value) {
        if (value == null) {
            // Rejects null so that fromPage is never null.
            throw new NullPointerException();
        } else {
            fromPage = value;
        }
    }

    public static final String getFromPage() {
        return fromPage;
    }

    public static final void setActive(boolean value) {
        active = value;
    }

    public static final long getStartTime() { return startTime; }

    public static final String getPageType(){ return pageType; }

    public static final String getClickSource(){ return clickSource; }

    static {
        // These are the starting values; startTime starts at 0 and active starts at false.
        pageType = "normal";
        fromPage = "normal";
        clickSource = "home_clean_btn";
    }
}
