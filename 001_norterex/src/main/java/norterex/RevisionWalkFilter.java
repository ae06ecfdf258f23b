/*
 * Per-node callback for a commit walk over a CommitNet. It passes each node to four of the owner's
 * trackers in a fixed order, merges the modes they return, and lets the merged mode decide whether
 * the walk goes on past this node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RevisionWalkFilter implements NodeProcessor {
   /**
    * Holds whether the previous node ended in regular mode; it starts true so the very first node
    * is counted.
    */
   private boolean firstCommit;
   final CommitNet owner;

   RevisionWalkFilter(CommitNet owner) {
      this.owner = owner;
      this.firstCommit = true;
   }

   @Override
   public boolean process(@NotNull CommitNode3 node, @NotNull CommitParentProvider visitorCache) throws GitException {
      // only count a node if the previous one was processed regularly
      if (this.firstCommit) {
         this.owner.counters.adds += 1L;
      }

      // All four trackers are called for every node, even when an earlier one already asks to
      // stop, so each sees the whole walk up to the stop.
      CheckMode revisionMode = this.owner.reachability.visit(node, visitorCache);
      CheckMode divergenceMode = this.owner.divergence.visit(node, visitorCache);
      CheckMode headMode = this.owner.headWalk.walk(node, visitorCache);
      CheckMode missingModeMode = this.owner.subtrees.visitNode(node);
      CheckMode finalMode = CheckMode.combine(revisionMode, divergenceMode, headMode, missingModeMode);
      // Stored for the next call, which uses it to decide whether to bump the add counter.
      this.firstCommit = finalMode == CheckMode.regular;
      // Returns false on stop, and while NodeCache.USE_COMMIT_GRAPH is set also on any mode other
      // than regular.
      return finalMode != CheckMode.stop && (!NodeCache.USE_COMMIT_GRAPH || finalMode == CheckMode.regular);
   }
}
