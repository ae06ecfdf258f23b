package norterex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class OnlyFirstStrategy implements RewriteStrategy {
  final Set targets;

  /**
   * Creates a {@link OnlyFirstStrategy} for the specified {@code targets}.
   *
   * @param targets {@link Sha1Digest}s that are kept when they appear as parents of a merge
   */
  OnlyFirstStrategy(Set targets) {
    this.targets = targets;
  }

  @NotNull
  @Override
  public Object getKey() {
    return targets;
  }

  @NotNull
  @Override
  public ParentRewriter project(@NotNull final Set hashes) {
    // Copied so the processor can add first parents and targets without changing the caller's set.
    final Set validHashes = new HashSet(hashes);
    // a map of all relevant parent commits to their child commits
    // looks as follows:
    // {[parent1, child1, child2, child3], [parent2, child2]}
    final MultiMap parentMap = MultiMap.newSetMultimap();

    // keep track of commit nodes we've updated so far
    final Map processedCommits = new HashMap();

    final AncestorProcessor processor = new AncestorProcessor() {
      @Override
      public Sha1Digest[] processAncestors(@NotNull CommitNode node, @NotNull Sha1Digest[] ancestors) {
        if (ancestors.length == 0) {
          // No ancestors = nothing to process. This is a root commit.
          return ancestors;
        } else {
          Sha1Digest firstAncestor = ancestors[0];
          // The first parent is always followed, so it becomes allowed to get the processor too.
          validHashes.add(firstAncestor);

          if (ancestors.length == 1) {
            // stop here. Nothing more to be done.
            return ancestors;
          } else {
            // Merge commit
            // We're dealing with a merge but we only want to follow the first branch when rewriting.
            // Add parents as normal, but we'll need to cache additional information while we're crawling
            // so that we can perform rewriting later.

            // First, add the ancestors that are targets to validHashes so they are kept.
            for (Sha1Digest thisHash : ancestors) {
              // Non-first parents are kept only if they are targets; others stay out of
              // validHashes and are not followed.
              if (targets.contains(thisHash)) {
                validHashes.add(thisHash);
              }
            }

            // Now, cache the ancestor data
            node.setParentIds(Arrays.asList(ancestors));
            // Full parent list is kept on the node so the rewriter can later match each parent to
            // its child.
            node.setForced(true);
            for (Sha1Digest parent : ancestors) {
              // Records each parent, first included, against this merge so rewrite can find the
              // merge once that parent is reached.
              parentMap.put(parent, Assertions.requireNotNull(node.getId()));
            }

            // Only the first parent is followed, e.g. parents [A, B, C] become [A].
            return new Sha1Digest[]{firstAncestor};
          }
        }
      }
    };

    return new OnlyFirstRewriter(this, validHashes, processor, processedCommits, parentMap);
  }

  @Override
  public String toString() {
    // e.g. "only-first[c1, c2]", the target set printed after the prefix.
    return "only-first" + targets;
  }
}
