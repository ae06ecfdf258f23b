package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the entries reported for the wanted paths.
 */
class PathStatusCollector extends CancelAwareListener {

  /**
   * Paths whose entries are collected.
   */
  final Set wanted;

  /**
   * Matched paths accumulated so far.
   */
  final Set matched;

  /**
   * Collected status entries keyed by path.
   */
  final Map itemsByPath;

  /**
   * Collected content-state entries keyed by path.
   */
  final Map ignoredByPath;

  PathStatusCollector(Flag flag, Set wanted, Set matched, Map itemsByPath, Map ignoredByPath) {
    super(flag);
    this.wanted = wanted;
    this.matched = matched;
    this.itemsByPath = itemsByPath;
    this.ignoredByPath = ignoredByPath;
  }

  /**
   * Only paths in wanted are recorded. A second entry for the same path overwrites the first in
   * itemsByPath.
   */
  @Override
  public void onEntryStatus(@NotNull DetailedStatus status) {
    // The old path is the key, so a renamed entry is matched by its path before the rename.
    FsPath path = status.getOldPath();
    if (wanted.contains(path)) {
      matched.add(path);
      itemsByPath.put(path, status);
    }
  }

  @Override
  public void onContentState(@NotNull GitStatusEntry attributed) {
    // Matched by the original path, as in onEntryStatus. Content-state entries go to
    // ignoredByPath.
    FsPath path = attributed.getOrigPath();
    if (wanted.contains(path)) {
      matched.add(path);
      ignoredByPath.put(path, attributed);
    }
  }
}
