/*
 * Completes file names: tokenStart finds where the typed name begins, and findCandidates filters
 * the source's names case-insensitively by that prefix, wraps them as proposals and picks one to
 * preselect. The path-supplier constructor wraps the supplier in a SetBasedCompletionSource, which
 * falls back to every name when none matches.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A completer for file names
 */
public final class FileNameCompleter extends AbstractPathCompleter {

  //
  // Options
  //

  private final static IntegerProperty maxEntriesOption = new FileCompletionMaxEntriesProp();

  //
  // Members
  //

  private final CompletionSourceBase source;

  //
  // Constructors
  //

  @SuppressWarnings("unchecked")
  public FileNameCompleter(final boolean isFile, @NotNull final Supplier<Set<FsPath>> pathCallback) {
    this(new SetBasedCompletionSource(isFile, pathCallback));
  }

  public FileNameCompleter(@NotNull final CompletionSourceBase source) {
    this.source = source;
  }

  //
  // AbstractPathCompleter
  //

  @Nullable
  @Override
  @SuppressWarnings("ConstantConditions,unchecked")
  protected NullablePair<List<CompletionItem>, CompletionItem> findCandidates(String prefix) {
    // A leading slash is dropped, so '/src' is matched as 'src'.
    if (prefix.startsWith("/")) {
      prefix = prefix.substring(1);
    }

    final String lowerCasePrefix = prefix.toLowerCase();
    // Both sides are lower-cased, so 'READ' matches 'readme.txt'.
    final Predicate<String> filter = str -> str.toLowerCase().startsWith(lowerCasePrefix);
    final NullablePair<List<String>, String> found = source.findCompletions(filter);
    final List<String> sortedList = found.first;
    final String matchingItem = found.second;

    // create list of proposals
    final List<CompletionItem> items = new ArrayList<>(sortedList.size());
    FileNameProposal exactProp = null;
    FileNameProposal first = null;
    int itemCount = maxEntriesOption.getValue();
    for (final String path : sortedList) {
      final FileNameProposal proposal = new FileNameProposal(this, path);
      items.add(proposal);
      if (exactProp == null && path.equals(matchingItem)) {
        exactProp = proposal;
      }
      if (first == null && StringUtils.matchesIgnoringLowerCase(prefix, path)) {
        first = proposal;
      }
      if (itemCount-- < 0) {
        break;
      }
    }
    // The source's exact match wins; otherwise the first name accepted by
    // StringUtils.matchesIgnoringLowerCase is preselected, and with neither, select is null.
    final FileNameProposal select = exactProp != null ? exactProp : first;
    // Null rather than an empty list signals no proposals to AbstractPathCompleter.
    return items.size() > 0 ? new NullablePair<>(items, select) : null;
  }

  @Override
  protected int tokenStart(String prefix) {
    // Scans back from the end to the last space, '(', '[' or newline and returns the index just
    // after it, or 0 if none. E.g. 'see (src/Ma' gives 5, so the token is 'src/Ma'.
    int start;
    for (start = prefix.length(); start > 0; start--) {
      if (" ([\n".indexOf(prefix.charAt(start - 1)) >= 0) {
        break;
      }
    }
    return start;
  }
}
