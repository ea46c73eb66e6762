/*
 * Pairs one JunkInfo with the rows whose parent_id points to it, as getJunkInfoWithChildren builds
 * them, and compares by value over both fields.
 */
package app.junk.dao;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import snap.clean.boost.fast.security.master.database.room.JunkInfo;

public final class JunkInfoWithChildren {
  public final JunkInfo junkInfo;

  public final List<JunkInfo> children;

  public JunkInfoWithChildren(JunkInfo junkInfo, List<JunkInfo> children) {
    // Either argument being null ends in a NullPointerException, so both fields are non-null once
    // constructed.
    if (junkInfo == null) {
      Intrinsics.checkNotNullParameter(junkInfo, "junkInfo");
      throw null;
    }
    if (children == null) {
      Intrinsics.checkNotNullParameter(children, "children");
      throw null;
    }

    this.junkInfo = junkInfo;
    this.children = children;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      if (other instanceof JunkInfoWithChildren) {
        JunkInfoWithChildren that = (JunkInfoWithChildren)other;
        // Equal when both parts are equal by equals; areEqual also treats two nulls as equal.
        if (Intrinsics.areEqual(junkInfo, that.junkInfo) && Intrinsics.areEqual(children, that.children)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }

  @Override
  public int hashCode() {
    JunkInfo info = junkInfo;
    // Combines the two hashes with a multiplier of 31; for example hashes 7 and 3 give 7 × 31 + 3
    // = 220.
    int result = (info != null ? info.hashCode() : 0) * 31;
    List<JunkInfo> list = children;
    return result + (list != null ? list.hashCode() : 0);
  }

  @Override
  public String toString() {
    return "JunkInfoWithChildren(junkInfo=" + junkInfo + ", children=" + children + ")";
  }
}
