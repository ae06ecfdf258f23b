/*
 * Operations for opening repositories into frames: creating a target, attaching a repository to an
 * existing or new frame, opening sets of repositories and reporting errors.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepositoryOpenContext {
  @NotNull
  RepositoryFrame createTarget(@Nullable ViewMode filter, boolean activate);

  void reportError(@Nullable String message);

  void openRepositories(@NotNull Set<RepositoryListEntry> repositories, @Nullable RepositoryFrame originFrame,
                        ViewMode filter, boolean reuseWindow, boolean activate);

  @NotNull
  RepositoryFrame attachTarget(@NotNull RepositoryListEntry repository, @Nullable RepositoryFrame target, boolean createWindow, boolean activate);

  void openInTarget(@NotNull RepositoryListEntry repository, @Nullable RepositoryFrame target, ViewMode filter);

  /**
   * Only creates and activates an empty target with the given filter; the returned frame is
   * discarded.
   */
  static void openWithDefaults(@NotNull RepositoryOpenContext openContext, @Nullable ViewMode filter) {
    openContext.createTarget(filter, true);
  }
}
