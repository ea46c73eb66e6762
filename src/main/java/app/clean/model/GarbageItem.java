/*
 * Common view of a junk entry: its title, its size as a BigDecimal and its garbage type.
 */
package app.clean.model;

import java.math.BigDecimal;

import snap.clean.boost.fast.security.master.database.room.GarbageType;

public interface GarbageItem {
    String getTitle();

    BigDecimal getSize();

    GarbageType getGarbageType();
}
