/*
 * Snapshot of one window: its view mode, its repository paths and, optionally, the active one. The
 * constructor asserts that there is at least one repository and that the active path, if set, is
 * among them. The repositories are exposed only through an unmodifiable view.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WindowState {

  final ViewMode kind;
  final Collection repositories;
  final Path activeRepository;

  public WindowState(@NotNull ViewMode kind, @NotNull Collection repositories, @Nullable Path activeRepository) {
    Assertions.assertTrue(repositories.size() > 0);
    Assertions.assertTrue(activeRepository == null || repositories.contains(activeRepository));
    this.kind = kind;
    this.activeRepository = activeRepository;
    this.repositories = Collections.unmodifiableCollection(repositories);
  }

  public ViewMode getKind() {
    return kind;
  }

  public Collection getRepositories() {
    return repositories;
  }

  public Path getActiveRepository() {
    return activeRepository;
  }

}
