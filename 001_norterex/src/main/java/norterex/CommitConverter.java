/*
 * Adapts graph commits to the layout context: a commit's position is its commit time, its parents
 * are the first element of each link pair, and its layout info is read from the commit. The
 * Object-typed interface methods cast their argument to GraphCommit, so any other type throws
 * ClassCastException.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class CommitConverter implements LayoutContext {
  protected CommitConverter() {
  }

  @NotNull
  public LayoutInfo getRevision(GraphCommit entry) {
    GraphLayoutNode layout = entry.getLayoutInfo();

    // A commit without layout info throws IllegalStateException rather than returning null.
    if (layout == null) {
      failNotNull(0);
    }

    return layout;
  }

  public List getParents(GraphCommit entry) {
    List parents = new ArrayList();

    for (Pair pair : entry.getLinks()) {
      parents.add((GraphCommit) pair.first);
    }

    return parents;
  }

  public Long getCommitTime(GraphCommit entry) {
    return entry.getCommitTime();
  }

  @Override
  public Long positionOf(Object entry) {
    return this.getCommitTime((GraphCommit) entry);
  }

  @Override
  public List parentsOf(Object entry) {
    return this.getParents((GraphCommit) entry);
  }

  @Override
  @NotNull
  public LayoutInfo infoOf(Object entry) {
    return this.getRevision((GraphCommit) entry);
  }

  private static void failNotNull(int i) {
    RuntimeException exception;

    switch (i) {
      default:
        String message = String.format("@NotNull method must not return null");
        exception = new IllegalStateException(message);
        break;
    }

    throw exception;
  }
}
