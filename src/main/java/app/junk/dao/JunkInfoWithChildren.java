package app.junk.dao;

import java.util.List;

import l.t.c.h_2;

import snap.clean.boost.fast.security.master.database.room.JunkInfo;

/**
 * Holds one JunkInfo and the list of its children, as assembled by JunkInfoDaoImpl.
 */
public final class JunkInfoWithChildren {
  public final JunkInfo junkInfo;

  public final List<JunkInfo> children;

  public JunkInfoWithChildren(JunkInfo junkInfo, List<JunkInfo> children) {
    // A null argument never yields an instance. If the preceding call returns, throw null raises
    // NullPointerException.
    if (junkInfo == null) {
      h_2.a("junkInfo");
      throw null;
    }
    if (children == null) {
      h_2.a("children");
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
        if (h_2.a(junkInfo, that.junkInfo) && h_2.a(children, that.children)) {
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
    // For example, hashes of 2 and 5 give 2 * 31 + 5 = 67.
    int result = (info != null ? info.hashCode() : 0) * 31;
    List<JunkInfo> list = children;
    return result + (list != null ? list.hashCode() : 0);
  }

  @Override
  public String toString() {
    return "JunkInfoWithChildren(junkInfo=" + junkInfo + ", children=" + children + ")";
  }
}
