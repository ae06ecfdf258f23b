package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Searches the paths provided by the given callback for matching names.
 */
public final class SetBasedCompletionSource extends CompletionSourceBase {

  //
  // Members
  //

  private final boolean isFile;
  @NotNull
  private final Supplier<Set<FsPath>> pathCallback;

  //
  // Constructors
  //

  public SetBasedCompletionSource(final boolean isFile,
                                  @NotNull final Supplier<Set<FsPath>> pathCallback) {
    this.isFile = isFile;
    this.pathCallback = pathCallback;
  }

  //
  // CompletionSourceBase interface
  //

  @Override
  public NullablePair<List<String>, String> findCompletions(final Predicate<String> pred) {

    // A set removes duplicates, such as the same name from two directories.
    final Collection<String> bestMatches = new HashSet<>();

    // filter file names and insert all candidates if nothing matches
    final Set<FsPath> files = pathCallback.get();
    collectMatches(files, pred, isFile, bestMatches);
    if (bestMatches.isEmpty()) {
      collectAll(files, isFile, bestMatches);
    }

    // This source never reports an exact match, so the second element is always null.
    return new NullablePair<>(sortedList(bestMatches), null);
  }
}
