/*
 * Supplies search results for the find-object tool. Matching refs from the current head snapshot
 * come first, followed by the panel's own items. Opening a selection navigates to it in the tool's
 * frame. Matches are sorted by display name within each group of current, local and tag refs, and
 * each match is wrapped as a FindObjectItem that points back to this provider.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

class FindObjectListProvider extends OutputHandler {
  final FindObjectTool tool;

  public FindObjectListProvider(FindObjectTool pCommitFinder, ObjectHolder pCommitFinderItems) {
    super(pCommitFinder.refModel, pCommitFinderItems);
    this.tool = pCommitFinder;
  }

  @Override
  protected void search(String searchTerm, List modelItems, List panelItems, ActionResultReceiver receiver) {
    final RepoContext repoContext = this.tool.context.getState();
    final RefSnapshot refs = repoContext != null ? repoContext.getCurrentHead() : null;

    // An empty term or no loaded refs returns a copy of the panel items unchanged.
    if (searchTerm.isEmpty() || refs == null) {
      List results = new ArrayList(panelItems);
      receiver.receive(results, null);
      return;
    }

    final Pattern regExPattern = buildPattern(modelItems, "");

    final Pattern regExSlashPattern = buildPattern(modelItems, "/");

    // A ref matches if its lower-cased name contains the term or fits either pattern. The
    // empty-separator pattern finds the items in order anywhere, while the slash pattern also
    // needs a slash between consecutive items.
    Predicate filter = (Predicate<CommitRef3>) (item -> {
          final String name = item.getDisplayName().toLowerCase();
          return name.contains(searchTerm)
              || regExPattern != null && regExPattern.matcher(name).matches()
              || regExSlashPattern != null && regExSlashPattern.matcher(name).matches();
      });

    // The groups are appended as current, then local, then tags, and each group is sorted on its
    // own rather than merged into one sorted list.
    ArrayList foundItems = new ArrayList();
    this.addMatches(refs.getCurrentItems().stream(), filter, foundItems);
    this.addMatches(refs.getLocalItems().stream(), filter, foundItems);
    this.addMatches(refs.getTagItems().stream(), filter, foundItems);

    List results = new ArrayList();
    results.addAll(foundItems);
    results.addAll(panelItems);
    receiver.receive(results, null);
  }

  @Override
  protected void openItems(@NotNull Set items) {
    // One item opens directly in the tool's frame. Zero or several items go through
    // openRepositories.
    RepositoryListEntry repository = (RepositoryListEntry)CollectionUtils.getSingleOrNull((Iterable)items);
    if (repository != null) {
      this.tool.navigator.openInTarget(repository, this.tool.frame, ViewMode.standard);
    } else {
      this.tool.navigator.openRepositories(items, this.tool.frame, ViewMode.standard, false, false);
    }
  }

  /**
   * A case-insensitive pattern matching names that contain the model items in order, with
   * anything between them; a non-empty separator must also stand between two items, e.g. items
   * "fe" and "lo" joined by "/" match "feature/login". Null without items.
   */
  @org.jetbrains.annotations.Nullable
  protected static Pattern buildPattern(List modelItems, String separator) {
    if (modelItems.isEmpty()) {
      return null;
    }
    StringBuilder regex = new StringBuilder(".*");
    boolean first = true;
    for (Object item : modelItems) {
      if (!first) {
        regex.append(separator.isEmpty() ? "" : Pattern.quote(separator) + ".*");
      }
      first = false;
      regex.append(Pattern.quote(String.valueOf(item).toLowerCase())).append(".*");
    }
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
  }

  /**
   * Selecting a ref has an effect only when the view model holds an action context through which
   * the repository can be reached.
   */
  void notifySelected(CommitRef3 ref) {
    final ActionContext actionContext = this.tool.context.getDetail();
    if (actionContext != null) {
      actionContext.getRepository().selectRef(ref);
    }
  }

  private void addMatches(Stream candidates, Predicate filter, List output) {
    // Each call builds a display-name comparator and sorts only the matches of that one stream.
    Comparator ordering = Comparators.of((Function<CommitRef3,String>)DisplayNamedRef::getDisplayName, true);
    this.addSortedMatches(candidates, filter, output, ordering);
  }

  private void addSortedMatches(Stream candidates, Predicate filter, List output, Comparator ordering) {
    candidates.filter(filter).sorted(ordering).forEach((matched) -> {
      output.add(new FindObjectItem(this, matched));
    });
  }
}
