/*
 * Wraps a commit for sorting; index is its input position, used as the tie-break, and the two
 * lists hold its edges.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class SortNode {
  final GraphCommit commit;
  final int index;
  final List predecessors = new ArrayList();
  final List successors = new ArrayList();

  protected SortNode(GraphCommit commit, int index) {
    this.commit = commit;
    this.index = index;
  }

  @Override
  public String toString() {
    return this.commit.toString();
  }
}
