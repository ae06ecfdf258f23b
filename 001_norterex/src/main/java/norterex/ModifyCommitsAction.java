/*
 * Starts the step-by-step amend walk from the selected commit up to HEAD, after the user confirms.
 * The selection is read once, and its repository and commit id are captured before the dialog
 * opens. The confirm callback records a usage count and then calls
 * RebaseHelper.amendPreviousCommit with those captured values.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ModifyCommitsAction
{
  private final @NotNull ActionContext3 context;
  private final @NotNull ActionOptions commands;
  private final String idPrefix;

  public ModifyCommitsAction (final @NotNull ActionContext3 context,
    final @NotNull ActionOptions commands,
    final String idPrefix)
  {
    this.context = context;
    this.commands = commands;
    this.idPrefix = idPrefix;
  }

  /**
   * True when any commit is selected; this is what makes modify do something.
   */
  public boolean hasCommit (final @NotNull CommitSelectionProvider commitSource)
  {
    return commitSource.getSelectedCommit() != null;
  }

  /**
   * Does nothing when no commit is selected.
   */
  public void modify (final @NotNull CommitSelectionProvider commitSource)
  {
    final HistoryEntry selectedCommit = commitSource.getSelectedCommit();
    if (selectedCommit == null)
      return;

    // Captured now, so the confirm callback acts on this commit even if the selection changes
    // while the dialog is open.
    final RepositoryInfo repository = selectedCommit.getRepository();
    final Sha1Digest commit = selectedCommit.getCommitId();
    OptionDialog.show ("sgHistoryModifyConfirm", RebaseStrings.getModifyCommitTitle(),
      "Do you want to modify the commits?",
      "This allows you to step by step walk from the selected commit to HEAD and modify them by amend-committing.",
      "Modify", commands.getOptionStore(), "modifyCommit",
      context.getShellScope(),
      () ->
      {
        // The usage key is the caller's prefix plus ".modify", e.g. "history" becomes
        // "history.modify".
        commands.getUsageStats().recordInvocation (idPrefix + ".modify");
        RebaseHelper.amendPreviousCommit (commit, repository, context, commands);
      });
  }

}
