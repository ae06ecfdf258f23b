package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits between one commit and a set of tips: the root is the commit, and the children of a
 * node are the commits that have it as parent and lead to a tip. With firstParentOnly, only first
 * parent links count, so the tree holds the commits whose first-parent history reaches the root.
 */
class CommitTree {
   @Nullable
   private final CommitNode3 root;
   /**
    * Child links of every commit reached by the walk from the tips.
    */
   @NotNull
   private final Map<CommitNode3, List<CommitNode3>> children;

   /**
    * Tips is read as a set of Sha1Digest. The root stays null and children stays empty when the
    * commit is unknown or missing, when tips is empty, or when no tip reaches the root's
    * generation.
    */
   @NotNull
   public static CommitTree create(@NotNull Set tips, @NotNull Sha1Digest commit, boolean firstParentOnly, @NotNull NodeCacheDelegate nodeCache) throws GitException {
      final Map<CommitNode3, List<CommitNode3>> children = new HashMap<>();
      // A one-slot array lets the session lambda hand the root out.
      final CommitNode3[] root = new CommitNode3[1];
      nodeCache.submit(session -> {
         final CommitNode3 node = session.findNode(commit);
         if (node == null || node.isMissing() || tips.isEmpty()) {
            return;
         }
         root[0] = node;
         // Only commits with a higher generation than the root can lead to it; the walk ends once
         // none of them is left to visit.
         final Set<CommitNode3> pending = new HashSet<>();
         for (Sha1Digest tip : (Set<Sha1Digest>) tips) {
            final CommitNode3 tipNode = session.findNode(tip);
            // Tips below the root's generation cannot lead to it and are skipped. A tip at the
            // same generation is kept.
            if (tipNode != null && !tipNode.isMissing() && tipNode.getGeneration() >= node.getGeneration()) {
               pending.add(tipNode);
            }
         }
         if (pending.isEmpty()) {
            return;
         }
         session.walk(tips, (visited, visitor) -> {
            pending.remove(visited);
            // Parents of commits at or below the root's generation are not followed, so the walk
            // stays above the root.
            if (visited.getGeneration() > node.getGeneration()) {
               visitor.forEachParent(visited, (parent, index, count) -> {
                  // With firstParentOnly, a later parent gets no child link. It may still be
                  // pending, and then it keeps the walk going.
                  if (!firstParentOnly || index == 0) {
                     children.computeIfAbsent(parent, k -> new ArrayList<>()).add(visited);
                  }
                  if (parent.getGeneration() >= node.getGeneration()) {
                     pending.add(parent);
                  }
                  return true;
               });
            }
            // Returning false ends the walk once nothing that could still lead to the root is
            // left.
            return !pending.isEmpty();
         });
      });
      return new CommitTree(root[0], children);
   }

   private CommitTree(@Nullable CommitNode3 root, @NotNull Map<CommitNode3, List<CommitNode3>> children) {
      this.root = root;
      this.children = children;
   }

   @Nullable
   public CommitNode3 getRoot() {
      return root;
   }

   /**
    * Visits the node and every commit of the tree above it, each after all of its parents in the
    * tree, together with its children.
    */
   public void visit(@NotNull CommitNode3 start, @NotNull BiConsumer<CommitNode3, Iteration> visitor) {
      // Parents within the tree are counted first, so that a node is visited after all of them.
      final Map<CommitNode3, Integer> pendingParents = new HashMap<>();
      // First pass: this counts every in-tree parent link of each node reachable from start.
      final Set<CommitNode3> reached = new HashSet<>();
      final LinkedList<CommitNode3> queue = new LinkedList<>();
      reached.add(start);
      queue.add(start);
      while (!queue.isEmpty()) {
         final CommitNode3 node = queue.removeFirst();
         for (CommitNode3 child : childrenOf(node)) {
            // A child reached from several parents is counted once per link.
            pendingParents.merge(child, 1, Integer::sum);
            if (reached.add(child)) {
               queue.add(child);
            }
         }
      }

      // Second pass: a child is queued only after its last counted parent has been visited. This
      // gives a topological order.
      queue.add(start);
      while (!queue.isEmpty()) {
         final CommitNode3 node = queue.removeFirst();
         final List<CommitNode3> nodeChildren = childrenOf(node);
         // The Iteration hands the visitor's consumer the children of this node.
         visitor.accept(node, consumer -> nodeChildren.forEach((Consumer<CommitNode3>) consumer));
         for (CommitNode3 child : nodeChildren) {
            if (pendingParents.merge(child, -1, Integer::sum) == 0) {
               queue.add(child);
            }
         }
      }
   }

   @NotNull
   private List<CommitNode3> childrenOf(@NotNull CommitNode3 node) {
      final List<CommitNode3> nodeChildren = children.get(node);
      return nodeChildren != null ? nodeChildren : List.of();
   }
}
