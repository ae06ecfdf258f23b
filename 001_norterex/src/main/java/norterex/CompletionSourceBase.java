package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Base class for completion sources
 */
public abstract class CompletionSourceBase {

  /**
   * Find completions matching a predicate
   *
   * @param pred filter
   * @return NullablePair(list_of_names, matching item).
   */
  public abstract NullablePair<List<String>, String> findCompletions(final Predicate<String> pred);

  //
  // Helpers
  //

  /**
   * Traverse the input set and collect the names matching the predicate
   *
   * @param remoteBranches               set of paths
   * @param predicate                    condition on the names
   * @param strip                        TRUE: also check the full path
   * @param bestMatches                  collected names
   */
  protected final void collectMatches(final Set<FsPath> remoteBranches,
                                      final Predicate<String> predicate,
                                      final boolean strip,
                                      final Collection<String> bestMatches) {
    for (final FsPath repoPath : remoteBranches) {

      final String branch = PathConverter.relativeString(repoPath.getPathString());

      // check on the full path
      if (strip && predicate.test(branch)) {
        bestMatches.add(branch);
      }

      // check on the name
      final String strippedBranch = repoPath.getName();
      if (predicate.test(strippedBranch)) {
        bestMatches.add(strippedBranch);
      }
    }
  }

  /**
   * Traverse the input set and collect all names
   *
   * @param branches                     set of paths
   * @param strip                        TRUE: also collect the full path
   * @param matches                      collected names
   */
  protected final void collectAll(final Set<FsPath> branches,
                                  final boolean strip,
                                  final Collection<String> matches) {
    // Same candidates as collectMatches but without filtering; used as the fallback when no name
    // matches.
    for (final FsPath repoPath : branches) {
      final String branch = PathConverter.relativeString(repoPath.getPathString());
      if (strip) {
        matches.add(branch);
      }
      final String strippedBranch = repoPath.getName();
      matches.add(strippedBranch);
    }
  }

  /**
   * Sorted list: names without a slash first, then in natural order
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  protected final List<String> sortedList(final Collection<String> matches) {
    List<String> sortedList = new ArrayList<>(matches);

    final Comparator<String> comparator = ChainedComparator.of(
        new NoSlashFilter(this),
        Comparators.NATURAL_ORDER);

    sortedList.sort(comparator);
    return sortedList;
  }
}
