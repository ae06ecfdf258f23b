/*
 * Search filter for the rebase table that matches rows by their normalized commit message. The
 * default search pattern turns the typed text into the predicate, and the whole-word flag goes to
 * the base class.
 */
package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MessageFilter extends PatternMatchFunction {

  MessageFilter(RewriteHistoryDialog dialog, boolean wholeWord) {
    super(wholeWord);
  }

  @NotNull
  @Override
  public Predicate createPredicate(@NotNull String message) {
    return SearchPatterns.DEFAULT.createPattern(message);
  }

  @Nullable
  protected String getMessage(@NotNull RebaseEntry row) {
    return row.getNormalizedMessage();
  }

  @Nullable
  @Override
  protected String extractText(@NotNull Object element) {
    return getMessage((RebaseEntry) element);
  }
}
