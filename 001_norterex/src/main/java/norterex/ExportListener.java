package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Told about worktrees that were added from or removed for an opened repository.
 */
public interface ExportListener {
  /**
   * A worktree was added at path from the repository of the given tab.
   */
  void onExported(@NotNull Path path, @NotNull PathRef source);

  /**
   * The given repositories changed on disk, for example because a worktree of theirs was removed.
   */
  void notifyChanged(@NotNull Set repositories);
}
