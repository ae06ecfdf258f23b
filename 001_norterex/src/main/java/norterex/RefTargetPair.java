/*
 * Pairs an optional explicit push target with an optional source commit. A null target lets
 * PushRefMap resolve the target from the remote config. A non-null commit is pushed by hash
 * instead of by the ref's name.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class RefTargetPair {
  public RefTargetPair(@Nullable RefSpec target, @Nullable Sha1Digest sourceCommit) {
    this.target = target;
    this.sourceCommit = sourceCommit;
  }

  final RefSpec target;

  final Sha1Digest sourceCommit;

  @Override
  public String toString() {
    // Prints the target, adding the source commit only when one is set.
    return target + (sourceCommit != null ? " (sourceCommit=" + sourceCommit + ')' : "");
  }
}
