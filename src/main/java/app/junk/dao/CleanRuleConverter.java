package app.junk.dao;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import snap.clean.boost.fast.security.master.database.room.CleanRule;

/**
 * Null maps to null in both directions, so the column can stay NULL.
 */
public final class CleanRuleConverter {
    public final String toJson(List<CleanRule> list) {
        if (list == null) {
            return null;
        }
        Gson gson = new Gson();
        Type type = new ToJsonType().getType();
        Intrinsics.checkExpressionValueIsNotNull(type, "object : TypeToken<List<CleanRule>?>() {}.type");
        return gson.toJson((Object) list, type);
    }

    public final List<CleanRule> fromJson(String str) {
        if (str == null) {
            return null;
        }
        Gson gson = new Gson();
        Type type = new FromJsonType().getType();
        Intrinsics.checkExpressionValueIsNotNull(type, "object : TypeToken<List<CleanRule>?>() {}.type");
        // The type token keeps the element type, so Gson builds CleanRule objects rather than
        // generic maps.
        return (List) gson.fromJson(str, type);
    }
}
