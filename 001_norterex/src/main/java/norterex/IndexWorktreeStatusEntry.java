package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Combined data about the status of an entry in the Index/Worktree.
 */
public interface IndexWorktreeStatusEntry
{
  /**
   * @param item an item or {@code null}
   * @return finds the Index entry associated with the given {@code item} or {@code null} if none could be found.
   */
  @Nullable
  static IndexEntryView entryOf(@Nullable IndexWorktreeStatusEntry item)
  {
    // Null-tolerant shortcut for item.getIndexEntry().
    return item != null ? item.getIndexEntry() : null;
  }

  @NotNull ItemKind getType();
  @NotNull FsPath getFileInfo();
  @NotNull ChangeStatus getStatus();
  @Nullable IndexEntryView getIndexEntry();
  @Nullable WorktreeEntry getWorkingTreeEntry();
}
