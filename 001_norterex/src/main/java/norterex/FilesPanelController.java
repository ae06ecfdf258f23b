package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The panel that describes what the commit files view shows: a pair of commits, one commit, or
 * only the number of selected items. CommitFilesUpdater updates it after each load.
 */
public interface FilesPanelController {
  @NotNull
  Control getControl();

  /**
   * Two commits are compared; the flag tells whether they were compared in the given direction,
   * the commit, if any, is where renames still have to be looked up.
   */
  void applyCommitPair(@NotNull CommitNode source, @NotNull CommitNode target, boolean inGivenDirection,
                       @Nullable Commit2 renameSource, @NotNull RepositoryInfo repository);

  void applyCommit(@NotNull CommitNode commit, @NotNull RepositoryInfo repository);

  void setItemCount(int count);
}
