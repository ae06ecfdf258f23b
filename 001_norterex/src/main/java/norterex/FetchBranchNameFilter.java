/*
 * Filter for the branch table that matches typed text against each row's display name. The
 * predicate comes from the default search patterns, and extractText casts rows to CommitRef3, so
 * the table must hold only such refs.
 */
package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class FetchBranchNameFilter extends PatternMatchFunction {

  FetchBranchNameFilter(FetchMoreDialog dialog, boolean flag) {
    super(flag);
  }

  @Override
  @NotNull
  public Predicate createPredicate(@NotNull String line) {
    // The pattern is built from the typed line using the default search patterns.
    Predicate predicate = SearchPatterns.DEFAULT.createPattern(line);

    return predicate;
  }

  protected String getSearchText(@NotNull CommitRef3 element) {
    return element.getDisplayName();
  }

  @Override
  protected String extractText(@NotNull Object element) {
    return this.getSearchText((CommitRef3)element);
  }
}
