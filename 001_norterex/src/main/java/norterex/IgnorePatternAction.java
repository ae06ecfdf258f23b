/*
 * Opens the ignore-pattern dialog for the one selected untracked entry in the commit file set. It
 * is enabled only when that entry exists, is not the root path and has the UNTRACKED status type.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class IgnorePatternAction extends FileSelectionAction {
  public IgnorePatternAction(RevisionViewModel viewModel) {
    super(viewModel);
  }

  @Override
  protected boolean isStageable(@NotNull FileSet fileSet) {
    if (fileSet == null) {
      argumentNotNull(0);
    }
    StatusEntry statusEntry = fileSet.getSelectedItem();
    // The null check comes first, so the path and status are read only from an existing entry.
    return statusEntry != null && !statusEntry.getPath().isRoot() && statusEntry.getStatus().getType() == FileStatus.UNTRACKED;
  }

  @Override
  protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext context) {
    if (repoContext == null) {
      argumentNotNull(1);
    }
    if (context == null) {
      argumentNotNull(2);
    }
    StatusEntry statusEntry = repoContext.getCommitOptions().getSelectedItem();
    // The entry is read again rather than kept from the enabling check. When it is null, no dialog
    // opens and no error is raised.
    if (statusEntry == null) {
      return;
    }
    IgnoreCommand.openPatternDialog(statusEntry.getTarget(), context.getUiContext().getPreferences(), context.getWorkspace(), getErrorHandler());
  }

  private static void argumentNotNull(int i) {
    // Index 2, the context of execute, reports "1". Indices 0 and 1 report "0".
    String message = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{i != 2 ? "0" : "1"});
    throw new IllegalArgumentException(message);
  }
}
