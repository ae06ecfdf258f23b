package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Ancestry checks between two refs of one repository.
 */
final class CommitAncestry {
  private CommitAncestry() {
  }

  /**
   * True when the commit of ancestor is reachable from the commit of descendant; a ref that does
   * not resolve counts as no ancestor.
   */
  static boolean isAncestor(@NotNull NamedRef2 descendant, @NotNull NamedRef2 ancestor, @NotNull Repository6 repository, @NotNull Flag stop) throws GitException {
    GitRepository gitRepository = repository.getHandle();
    RepoContext4 refs = RepoContext4.open(gitRepository, true);
    Sha1Digest from = refs.lookupValue(descendant);
    // Both refs are resolved through the same RepoContext4, so both digests come from one read of
    // the refs.
    Sha1Digest to = refs.lookupValue(ancestor);
    if (from == null || to == null) {
      return false;
    }
    // Reachability is checked from the descendant's commit toward the ancestor's commit.
    return CommitComparator.isReachable(from, to, ComparatorFactory.create(refs.getRefStore(), Set.of(), gitRepository).createComparator());
  }
}
