/*
 * Indexes a commit net by integer node index. It maps commit ids to indexes and node indexes to
 * net indexes, and keeps each node's links in the firstParents, secondParents and otherParents
 * chunked arrays. childrenOf exposes one node's links as an IndexIterable. forEachIndex runs a
 * consumer over every entry of the indexes array together with that iterable. EMPTY is an instance
 * with no nodes.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class CommitNetIndex {
  public static final CommitNetIndex EMPTY;
  private final int[] indexes;
  private final Map indexByCommit;
  private final ChunkedArray netIndexes;
  private final ChunkedArray firstParents;
  private final ChunkedArray secondParents;
  private final ChunkedArray otherParents;

  CommitNetIndex(int[] indexes, Map indexByCommit, ChunkedArray netIndexes, ChunkedArray firstParents, ChunkedArray secondParents, ChunkedArray otherParents) {
    this.indexes = indexes;
    this.indexByCommit = indexByCommit;
    this.netIndexes = netIndexes;
    this.firstParents = firstParents;
    this.secondParents = secondParents;
    this.otherParents = otherParents;
  }

  /**
   * A node counts as present only when it has a net index; CommitLanes relies on this to drop
   * links to absent nodes.
   */
  public boolean hasNode(int index) {
    return this.netIndexes.getAt(index) != null;
  }

  /**
   * Returns null for an unknown commit id, and ReachableCommits checks for that before using the
   * result.
   */
  public Integer indexOf(Sha1Digest commitId) {
    return (Integer) this.indexByCommit.get(commitId);
  }

  /**
   * Requires the node to have a net index, so call hasNode first when that is uncertain.
   */
  public int netIndexOf(int index) {
    return Assertions.requireNotNull((Integer) this.netIndexes.getAt(index));
  }

  public void forEachIndex(NodeConsumer consumer) {
    for (int index : this.indexes) {
      consumer.consume(index, this.childrenOf(index));
    }
  }

  @NotNull
  public IndexIterable childrenOf(int index) {
    // Parents are visited in order: first, second, then the remaining ones; stops when the consumer returns false
    IndexIterable iterable = (indexConsumer) -> {
      Integer parentIndex = (Integer) this.firstParents.getAt(index);
      // A missing first entry ends the walk, so the second and other arrays are not read for that
      // node; likewise a missing second entry skips the other entries.
      if (parentIndex == null) return;

      if (!indexConsumer.consume(parentIndex)) {
        return;
      }

      parentIndex = (Integer) this.secondParents.getAt(index);
      if (parentIndex == null) return;

      if (!indexConsumer.consume(parentIndex)) {
        return;
      }

      List otherParentIndexes = (List)this.otherParents.getAt(index);
      if (otherParentIndexes == null) {
        return;
      } else {
        Iterator parentIterator = otherParentIndexes.iterator();

        while(parentIterator.hasNext()) {
          int index1 = (Integer)parentIterator.next();
          if (!indexConsumer.consume(index1)) {
            return;
          }
        }

      }
    };
    return iterable;
  }

  static {
    EMPTY = new CommitNetIndex(new int[0], Collections.emptyMap(), new ChunkedArray(0), new ChunkedArray(0), new ChunkedArray(0), new ChunkedArray(0));
  }
}
