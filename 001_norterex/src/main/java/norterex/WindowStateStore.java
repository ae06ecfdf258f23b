/*
 * Reads and writes WindowState records in a preferences group, one node per window, and builds
 * states from repository entries. loadWindows keeps the nodes it can parse and then clears the
 * group, so stored windows are consumed by a single load. compactStore empties the group when it
 * holds more than one node.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WindowStateStore {

  @NotNull
  public static WindowState create(@NotNull ViewMode mode, @NotNull Set repositories, @Nullable RepositoryListEntry activeRepository) {
    // Maps each repository entry to its absolute path, into a list presized to the set.
    Collection repositoryPaths = CollectionUtils.transformInto(
        repositories,
        repository -> ((RepositoryListEntry) repository).getAbsolutePath(),
        new ArrayList(repositories.size())
    );
    Path activeRepositoryPath = activeRepository != null ? activeRepository.getAbsolutePath() : null;
    return new WindowState(mode, repositoryPaths, activeRepositoryPath);
  }

  private final PrefsGroup target;

  public WindowStateStore(@NotNull PrefsGroup target) {
    this.target = target;
  }

  @NotNull
  public Collection loadWindows() {
    List states = new ArrayList();
    for (PrefsNode node : target.getNodes()) {
      WindowState state = readWindow(node);
      if (state != null) {
        states.add(state);
      }
    }
    target.clear();
    return states;
  }

  public void saveWindows(@NotNull Collection states) {
    target.writeAll(
        states,
        (item, node) -> {
          WindowState state = (WindowState) item;
          // The mode is stored by enum name so readWindow can restore it with valueOf. The active
          // repository key is written only when one is set.
          node.putString("window", state.kind.name());
          ConfigUtils.writePaths("repositories", state.repositories, node);
          if (state.activeRepository != null)
            ConfigUtils.putPath("activeRepository", state.activeRepository, node);
        }
    );
  }

  public void compactStore() {
    if (target.getNodes().size() > 1) {
      target.clear();
    }
  }

  @Nullable
  private WindowState readWindow(PrefsNode node) {
    String mode = node.getString("window", null);
    ViewMode kind;
    try {
      // An unknown mode name makes the node unreadable, and it is skipped.
      kind = ViewMode.valueOf(mode);
    } catch (IllegalArgumentException ignored) {
      return null;
    }
    List repositoryPaths = ConfigUtils.getPaths(node, "repositories");
    // A node without paths is skipped, because WindowState asserts at least one repository.
    if (repositoryPaths.isEmpty()) {
      return null;
    }
    Path activeRepositoryPath = ConfigUtils.getPath("activeRepository", node);
    return new WindowState(kind, repositoryPaths, activeRepositoryPath);
  }

}
