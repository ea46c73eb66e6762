package app.junk.dao;

import g.h.e.f0.TypeToken;

import java.util.List;

import snap.clean.boost.fast.security.master.database.room.CleanRule;

/**
 * Captures the generic CleanRule list type for Gson when serialising.
 */
public final class ToJsonType extends TypeToken<List<? extends CleanRule>> {
}
