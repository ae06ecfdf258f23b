/*
 * A contract for commit walkers: start gets a node factory, and visit gets each commit with ids
 * and a flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitVisitor {
  boolean visit(CommitNode commit, Sha1Digest[] path, Flag flag) throws GitException;

  void start(boolean initialRun, @NotNull CommitNodeFactory factory);

  boolean isSingleUse();
}
