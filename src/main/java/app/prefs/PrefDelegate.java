/*
 * Stores one value under a fixed key in a named SharedPreferences file and reads it back, either
 * as a Kotlin property delegate or through get and set directly. PrefsLoader opens the preferences
 * file lazily on the first read or write, and it is reused afterwards. Supported types are Long,
 * String, Integer, Boolean and Float. Reads choose the getter by the default value's type, and
 * writes choose the setter by the type of the value passed in.
 */
package app.prefs;

import android.content.SharedPreferences;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class PrefDelegate<T> {

    public static final KProperty[] propertyRefs;

    public final Lazy prefs;

    public final String spName;

    public final T defaultValue;

    public final String key;

    static {
        KProperty[] refs = new KProperty[1];
        PropertyReference1Impl prefsRef = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PrefDelegate.class), "prefs", "getPrefs()Landroid/content/SharedPreferences;");
        Reflection.property1(prefsRef);
        refs[0] = prefsRef;
        propertyRefs = refs;
    }

    /**
     * The last argument is a mask: when its 4 bit is set, spName is replaced by "clean_content_sp"
     * even if one was passed. A null key or file name throws.
     */
    public PrefDelegate(String str, Object obj, String spName, int i) {
        if ((i & 4) != 0) {
            spName = "clean_content_sp";
        }
        if (str == null) {
            Intrinsics.checkNotNullParameter(str, "name");
            throw null;
        }
        if (spName == null) {
            Intrinsics.checkNotNullParameter(spName, "spName");
            throw null;
        }
        this.key = str;
        this.defaultValue = (T) obj;
        this.spName = spName;
        // Only the loader is created here; the file is not opened until getPrefs is first called.
        this.prefs = LazyKt.lazy(new PrefsLoader(this));
    }

    /**
     * The form that Kotlin's `by PrefDelegate(key, default)` builds: the file is "clean_content_sp".
     */
    public PrefDelegate(String key, T defaultValue) {
        this(key, defaultValue, null, 4);
    }

    public final T getValue(Object thisRef, KProperty<?> property) {
        return (T) get(property);
    }

    public final void setValue(Object thisRef, KProperty<?> property, T value) {
        set(property, value);
    }

    /**
     * The property argument is only checked for null; the entry read is the one named by key.
     */
    public final Object get(KProperty property) {
        Object obj;
        if (property == null) {
            Intrinsics.checkNotNullParameter(property, "property");
            throw null;
        }
        String str = key;
        T t = defaultValue;
        SharedPreferences prefs = getPrefs();
        if (t instanceof Long) {
            obj = prefs.getLong(str, ((Number) t).longValue());
        } else if (t instanceof String) {
            obj = prefs.getString(str, (String) t);
            // A stored null string comes back as an empty string.
            if (obj == null) {
                obj = "";
            }
        } else if (t instanceof Integer) {
            obj = prefs.getInt(str, ((Number) t).intValue());
        } else if (t instanceof Boolean) {
            obj = prefs.getBoolean(str, (Boolean) t);
        } else if (t instanceof Float) {
            obj = prefs.getFloat(str, ((Number) t).floatValue());
        } else {
            // Any other default type, including null, prints an error and returns Unit.INSTANCE
            // instead of throwing, so a caller that casts the result gets a ClassCastException.
            new IllegalArgumentException("This type of data cannot be saved!").printStackTrace();
            obj = Unit.INSTANCE;
        }
        return obj;
    }

    public final void set(KProperty property, Object value) {
        if (property == null) {
            Intrinsics.checkNotNullParameter(property, "property");
            throw null;
        }
        String str = key;
        SharedPreferences.Editor editor = getPrefs().edit();
        if (value instanceof Long) {
            editor.putLong(str, ((Number) value).longValue());
        } else if (value instanceof String) {
            editor.putString(str, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(str, ((Number) value).intValue());
        } else if (value instanceof Boolean) {
            editor.putBoolean(str, (Boolean) value);
        } else {
            if (!(value instanceof Float)) {
                // Unlike get, an unsupported type, including null, throws here and nothing is
                // written.
                throw new IllegalArgumentException("This type of data cannot be saved!");
            }
            editor.putFloat(str, ((Number) value).floatValue());
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    public final SharedPreferences getPrefs() {
        // Kotlin's lazy, in its default synchronized mode, runs PrefsLoader once and caches the
        // result.
        return (SharedPreferences) prefs.getValue();
    }
}
