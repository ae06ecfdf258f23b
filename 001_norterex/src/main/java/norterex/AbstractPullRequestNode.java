/*
 * Base for nodes that each wrap one Commit2, set once in the constructor and returned by a final
 * getter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractPullRequestNode {
  private final Commit2 node;

  protected AbstractPullRequestNode(Commit2 node) {
    this.node = node;
  }

  @NotNull
  public final Commit2 getNode() {
    return this.node;
  }


}
