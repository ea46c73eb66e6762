package snap.clean.boost.fast.security.master.database.room;

import androidx.annotation.Keep;

/**
 * The kinds of junk a scan finds. The order is part of the contract: GarbageChildProvider picks
 * each group's icon by ordinal (0 app cache, 1 uninstall residue, 2 APK, 4 temp, 7 ad/log).
 */
@Keep
public enum GarbageType {
    /**
     * Keep this order and these strings. Ordinals pick the group icons, and stringValue is what
     * junk_info stores, so a changed string no longer matches stored rows.
     */
    TYPE_APP_CACHE("app_cache"),
    TYPE_UNINSTALL("uninstall"),
    TYPE_APK("apk"),
    TYPE_BIG_FILE("big_file"),
    TYPE_TEMP("temp"),
    TYPE_APP_CACHE_IN_SYSTEM("app_cache_in_system"),
    TYPE_OTHER("other"),
    TYPE_AD("ad");

    private final String stringValue;

    GarbageType(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    /**
     * Stores a type in junk_info.junk_type as its string value; null stays null both ways.
     */
    public static class Converter {
        public String fromGarbageType(GarbageType type) {
            return type == null ? null : type.stringValue;
        }

        public GarbageType toGarbageType(String value) {
            for (GarbageType type : values()) {
                if (type.stringValue.equals(value)) {
                    return type;
                }
            }
            // An unknown or null string reads back as null instead of throwing.
            return null;
        }
    }
}
