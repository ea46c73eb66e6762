/*
 * Converts a list of CleanRule to and from a JSON string with Gson, and passes null through
 * unchanged in both directions. The type tokens carry the generic list type that erasure would
 * otherwise drop, so Gson rebuilds CleanRule elements rather than plain maps.
 */
package app.junk.dao;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import snap.clean.boost.fast.security.master.database.room.CleanRule;

public final class CleanRuleConverter {
    public final String toJson(List<CleanRule> list) {
        if (list == null) {
            return null;
        }
        // A new Gson is built on every call, so the converter keeps no state between calls.
        Gson gson = new Gson();
        Type type = new ToJsonType().getType();
        return gson.toJson(list, type);
    }

    public final List<CleanRule> fromJson(String str) {
        if (str == null) {
            return null;
        }
        Gson gson = new Gson();
        Type type = new FromJsonType().getType();
        // The element type comes from the token, so each JSON object is parsed into a CleanRule.
        return gson.fromJson(str, type);
    }
}
