package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Icons of the changes in the commit and remove dialogs' change lists: the file status icon for
 * the change's index and working tree states, as the file tables show it for both sides.
 */
public final class ChangeIconProvider {
  public static final ChangeIconProvider INSTANCE = new ChangeIconProvider();

  private ChangeIconProvider() {
  }

  @NotNull
  public PaintableImage getIcon2(@NotNull ChangeEntry change) {
    // Only the change's index status, working tree status and status detail vary; the other
    // arguments are always the same, so equal statuses give the same icon.
    return FileStatusColumn.statusIcon(change.getIndexStatus(), change.getWorkingTreeStatus(), change.getStatusDetail(),
        LockOutcome.NONE, null, ResetScope.mixed).getIcon();
  }
}
