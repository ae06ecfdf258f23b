/*
 * Completes the token ending at the caret: computeItems cuts the line text in cur.prefix at the
 * subclass's tokenStart, asks findCandidates for proposals and hands them to the callback with the
 * token's start offset. If nothing matches, it retries with an empty prefix; failing that, it ends
 * the request with no items.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for completing the token before the caret.
 */
public abstract class AbstractPathCompleter extends CompletionSupport {

  //
  // Abstracts
  //

  @Nullable
  protected abstract NullablePair<List<CompletionItem>, CompletionItem> findCandidates(final String caretLine);

  protected abstract int tokenStart(String str);

  //
  // Constructors
  //

  protected AbstractPathCompleter() {
  }

  //
  // CompletionSupport Interface
  //

  @Override
  protected void computeItems(@NotNull final CaretContext cur,
                              @NotNull final Control control,
                              @NotNull final StreamingCallback returnRequest) {

    // extract caret line, token start position and prefix
    final String caretLine = cur.prefix;

    final int tokenStart = tokenStart(caretLine);
    // E.g. lineStart 100 and tokenStart 3 put the replacement start at offset 103.
    final int newCaretPos = cur.lineStart + tokenStart;
    final String prefix = caretLine.substring(tokenStart);

    // get result
    NullablePair<List<CompletionItem>, CompletionItem> items = findCandidates(prefix);
    if (items != null && (items.first).size() > 0) {
      returnRequest.accept(new CompletionRequest(items.first, items.second, cur.caretOffset, newCaretPos));
      return;
    }

    // possibly there are items with an empty prefix
    if (tokenStart < caretLine.length() - 1 && (items = findCandidates("")) != null) {
      final NullablePair<List<CompletionItem>, CompletionItem> finalItems = items;
      if ((finalItems.first).size() > 0) {
        returnRequest.accept(new CompletionRequest(items.first, items.second, cur.caretOffset,
            cur.lineStart + caretLine.length()));
        return;
      }
    }

    returnRequest.onComplete();
  }
}
