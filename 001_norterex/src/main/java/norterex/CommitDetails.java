package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable state of a pull request cache: the cached items by title, the items removed from the
 * cache by title, and what the last refresh found. Every change returns a new state.
 */
public final class CommitDetails {
  /**
   * One shared empty state; both of its maps are immutable empty maps.
   */
  private static final CommitDetails EMPTY = new CommitDetails(Collections.emptyMap(), Collections.emptyMap(), null, false, null, null, false);

  @NotNull
  private final Map<String, DatedItem> items;
  @NotNull
  private final Map<String, DatedItem> deleted;

  /**
   * The connection name that the state was refreshed with.
   */
  @Nullable
  final String branchName;
  /**
   * Set when the last query returned more pull requests than it could list.
   */
  final boolean truncated;
  @Nullable
  final AuthorName author;
  @Nullable
  final GitHubRepositoryInfo repositoryInfo;
  final boolean showAll;

  private CommitDetails(@NotNull Map<String, DatedItem> items, @NotNull Map<String, DatedItem> deleted, @Nullable String branchName,
                        boolean truncated, @Nullable AuthorName author, @Nullable GitHubRepositoryInfo repositoryInfo, boolean showAll) {
    this.items = items;
    this.deleted = deleted;
    this.branchName = branchName;
    this.truncated = truncated;
    this.author = author;
    this.repositoryInfo = repositoryInfo;
    this.showAll = showAll;
  }

  @NotNull
  public static CommitDetails empty() {
    return EMPTY;
  }

  @NotNull
  public CommitDetails withUpdate(@Nullable String branchName, boolean truncated, @Nullable AuthorName author,
                                  @Nullable GitHubRepositoryInfo repositoryInfo, boolean showAll) {
    // The item maps are shared with this state, not copied; only the refresh fields change.
    return new CommitDetails(items, deleted, branchName, truncated, author, repositoryInfo, showAll);
  }

  /**
   * The updater gets copies of the items and of the removed items, both keyed by title. Items it
   * takes out of the first map are recorded as removed, so an older state of them is not cached
   * again.
   */
  @NotNull
  public CommitDetails update(@NotNull BiConsumer<Map, Map> updater) {
    Map<String, DatedItem> newItems = new HashMap<>(items);
    Map<String, DatedItem> newDeleted = new HashMap<>(deleted);
    // The updater works on copies, so this state's maps stay as they were.
    updater.accept(newItems, newDeleted);
    // Runs after the updater, so anything it dropped is recorded as removed. E.g. with items A and
    // B and B dropped, the new state holds A and records B.
    for (Map.Entry<String, DatedItem> entry : items.entrySet()) {
      if (!newItems.containsKey(entry.getKey())) {
        newDeleted.put(entry.getKey(), entry.getValue());
      }
    }
    return new CommitDetails(newItems, newDeleted, branchName, truncated, author, repositoryInfo, showAll);
  }

  @NotNull
  public Stream<DatedItem> streamItems() {
    // The order is that of the map, not of insertion or date.
    return items.values().stream();
  }
}
