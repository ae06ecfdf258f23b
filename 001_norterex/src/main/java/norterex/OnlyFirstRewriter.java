package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class OnlyFirstRewriter implements ParentRewriter {
  final Set allowed;
  final AncestorProcessor processor;

  final Map pending;
  final MultiMap parentGraph;

  /**
   * Creates a {@link OnlyFirstRewriter} for the specified parameters.
   *
   * @param strategy the {@link RewriteStrategy} that created this rewriter
   * @param allowed {@link Sha1Digest}s of the commits which get the {@code processor}
   * @param processor the {@link AncestorProcessor} which performs the actual
   *                  parent rewriting
   * @param pending {@link CommitNode}s that have already been processed, by commit ID
   * @param parentGraph a {@link MultiMap} that describes the parent relationships
   *                    of all relevant commits
   */
  OnlyFirstRewriter(final OnlyFirstStrategy strategy,
                    final Set allowed,
                    final AncestorProcessor processor,
                    final Map pending,
                    final MultiMap parentGraph) {
    this.allowed = allowed;
    this.processor = processor;
    this.pending = pending;
    this.parentGraph = parentGraph;
  }

  @Nullable
  @Override
  public AncestorProcessor processorFor(@NotNull Sha1Digest id) {
    // Only allowed commits get their parents processed
    if (allowed.contains(id)) {
      return processor;
    }
    // Null tells the caller not to process this commit's ancestors at all.
    return null;
  }

  @Override
  public void rewrite(@NotNull CommitNode current) {
    Sha1Digest currentId = Assertions.requireNotNull(current.getCommitId());
    // Registered before the loop so later parents of a merge can look this node up as already
    // seen.
    pending.put(currentId, current);

    for (final Sha1Digest parentId : (Set<Sha1Digest>) parentGraph.get(currentId)) {
      CommitNode parent = (CommitNode) pending.get(parentId);
      // The child merge has not been seen yet, so there is nothing to rewrite against it.
      if (parent == null) {
        continue;
      }

      final List parents = Assertions.requireNotNull(parent.getParentIds());
      // Reached through the merge's first parent, so any other parents already seen are attached
      // now.
      if (parents.size() >= 1 && parents.getFirst().equals(currentId)) {
        // Rewrite merges to their linked-first parents
        for (int i = 1; i < parents.size(); i++) {
          CommitNode suppressed = (CommitNode) pending.get(parents.get(i));
          if (suppressed == null) {
            continue;
          }
          addRewrittenParent(parent, suppressed);
        }
      } else {
        // Fix after-merge parents
        final List rewrittenParents = parent.getRewrittenParents();
        // Only merges that already hold a rewritten parent get this commit added; others are left
        // alone.
        if (rewrittenParents.size() >= 1) {
          addRewrittenParent(parent, current);
        }
      }
    }
  }

  private void addRewrittenParent(@NotNull CommitNode parent, @NotNull CommitNode rewritten) {
    // Skipping duplicates matters because the count check below relies on each parent being added
    // once.
    if (parent.getRewrittenParents().contains(rewritten)) {
      return;
    }

    parent.addRewrittenParent(rewritten);

    // Once all parents have been rewritten, the node is resolved
    final List parents = parent.getRewrittenParents();
    final int parentCount = parent.countInfoEntries();
    // Only the exact count resolves it; the stored parent list is then dropped as no longer
    // needed.
    if (parents.size() == parentCount) {
      parent.setParentIds(null);
      parent.setForced(true);
    }
  }
}
