/*
 * Builds, visit by visit, which refs reach each tree, passing RefMapping nodes from a visited tree
 * to its entries through a digest-keyed map, and snapshots the result for each tree listed in
 * remaining. A tree gains a node when refs point at it or when an earlier-visited tree passes one
 * down, so propagation reaches an entry only if its tree was visited first. After propagating,
 * each visit clears the tree's map slot and resumes its node. finish wraps the saved snapshots
 * into a RefConfigIndex.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the actual tree traversal logic.
 */
public final class TreeVisitor {

  private final DisjointSetNodeFactory ancestorPool;
  @NotNull private final Set remaining;
  @NotNull private final MultiMap pathIndex;
  @NotNull private final Map rootTrees;
  @NotNull private final TagGroupingConfig pathFilter;
  @NotNull private final LimitSettings options;
  @NotNull private final Map results;
  @NotNull private final DigestMap nodes;
  /**
   * Nodes created and not yet found inactive when their tree's slot is cleared; maxLiveCount
   * records its peak.
   */
  private int liveCount;
  private int maxLiveCount;
  /**
   * Incremented per visit and handed to addRef as the visit's sequence number.
   */
  private int visitCount;

  TreeVisitor(@NotNull Set remaining, @NotNull MultiMap pathIndex, @NotNull Map rootTrees,
              @NotNull TagGroupingConfig pathFilter, @NotNull LimitSettings options)
  {
    this.remaining = remaining;
    this.pathIndex = pathIndex;
    this.pathFilter = pathFilter;
    this.options = options;
    this.results = new HashMap();
    this.nodes = new DigestMap(16);
    this.rootTrees = rootTrees;
    this.ancestorPool = new DisjointSetNodeFactory();
  }

  public boolean visitTree(@NotNull Sha1Digest tree, @NotNull TreeIterable iterable)
    throws GitException
  {
    visitCount++;

    // register the refs pointing at this tree
    Set refs = pathIndex.get(tree);
    if (refs.size() > 0) {
      RefMapping node = getOrCreateNode(tree);
      Iterator i = refs.iterator();
      while (i.hasNext()) {
        CommitRef3 ref = (CommitRef3) i.next();
        // Each ref pointing at this tree is attached to its node, creating and counting a node on
        // first use.
        node.addRef(ref, visitCount);
      }
    }

    // Set removal returns true only the first time a pending tree is visited, so each result is
    // saved at most once.
    final boolean onetime = remaining.remove(tree);
    if (onetime) {
      saveResult(tree);
    }

    // A pending tree's entries are fed only in grouped mode; any other visited tree always feeds
    // its entries.
    if (!onetime || options.isGrouped()) {
      iterable.iterate((entryId, parentIndex, childIndex) -> {
          RefMapping outerNode = (RefMapping) nodes.get(tree);
          if (outerNode == null) {
            // Without a node for the tree there is nothing to propagate, and the consumer answers
            // false.
            return false;
          }

          RefMapping entryNode = (RefMapping) nodes.get(entryId);
          boolean grouped = options.isGrouped();
          // Positive parent indexes occur only in grouped mode; those entries get a separate
          // rebased node, counted as live, or merge with the flag false.
          if (parentIndex > 0) {
            Assertions.assertTrue(grouped);
            if (entryNode == null) {
              RefMapping newNode = RefMapping.rebase(entryId, outerNode, ancestorPool);
              nodes.put(entryId, newNode);
              newNode.suspend();
              liveCount++;
            }
            else {
              entryNode.mergeFrom(outerNode, false);
            }
          }
          else {
            Assertions.assertTrue(parentIndex == 0);
            if (entryNode == null) {
              // At parent index 0 a new entry shares the tree's node object itself, so no extra
              // node is counted.
              nodes.put(entryId, outerNode);
              outerNode.suspend();
            }
            else {
              entryNode.mergeFrom(outerNode, true);
            }
          }

          // if never grouped, then stop!
          return grouped;
        }
        );
    }

    // remove...
    RefMapping node = (RefMapping) nodes.get(tree);
    if (node != null) {
      // The slot is set to null rather than removed, after entries have taken their references to
      // the node.
      nodes.put(tree, null);
      node.resume();
      // Only a node still active after resume was counted as live at this point, so the decrement
      // keeps liveCount in step.
      if (node.isActive()) {
        Assertions.assertTrue(liveCount > 0);
        liveCount--;
      }
      maxLiveCount = Math.max(liveCount, maxLiveCount);
    }

    // still something to do?
    return (remaining.size() > 0);
  }

  @NotNull
  public RefConfigIndex finish() {
    // Either every live node was released or every pending tree was visited.
    Assertions.assertTrue((liveCount == 0) || remaining.isEmpty());
    return new RefConfigIndex(results, pathFilter);
  }

  private void saveResult(@NotNull Sha1Digest tree) {
    // Snapshots refs gathered before this tree's entries are fed; a tree with no node saves
    // nothing.
    RefMapping node = (RefMapping) nodes.get(tree);
    if (node == null) {
      // nothing collected for this tree
      return;
    }
    TreeSnapshot result = node.toResult();
    results.put(tree, result);
    // Refs are cleared once the snapshot is stored.
    node.clearAllRefs();
  }

  private RefMapping getOrCreateNode(@NotNull Sha1Digest tree) {
    RefMapping node = (RefMapping) nodes.get(tree);
    if (node == null) {
      // New nodes start suspended and counted as live until their tree's visit resumes them.
      node = RefMapping.create(tree, pathFilter, options, rootTrees, ancestorPool);
      liveCount++;
      nodes.put(tree, node);
      node.suspend();
    }
    return node;
  }
}
