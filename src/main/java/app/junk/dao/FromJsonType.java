/*
 * Captures the generic type of a list of CleanRule so Gson can deserialise each element as that
 * class.
 */
package app.junk.dao;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import snap.clean.boost.fast.security.master.database.room.CleanRule;

public final class FromJsonType extends TypeToken<List<? extends CleanRule>> {
}
