/*
 * Base class for editing a commit message. It keeps the id of the commit being edited and the
 * message of the edit in progress. edit either starts applyEdit directly or first asks which
 * message to use, through CommitMessageChoice. Subclasses implement applyEdit and usually call
 * runEdit, whose RewriteMessageCallback fills editedCommitId and pendingMessage before creating
 * the task through createEditTask. The task's onFinished clears them again, so values left behind
 * mean the previous run did not finish.
 */
package norterex;

import com.miratra.norterex.ActionIds;

import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EditMessageSupport
{
  /**
   * Passed as the parent to each task created by createEditTask.
   */
  final @NotNull RewriteCallback context;
  private final @NotNull WindowPlacementProvider windowPlacementProvider;
  /**
   * Hex id and message of the edit last started; both stay non-null after a failed run and are
   * compared in edit.
   */
  @Nullable String editedCommitId;
  @Nullable String pendingMessage;

  /**
   * Returns true when the selected commit is locked, otherwise null rather than false.
   */
  public static @Nullable Boolean checkLocked (final @NotNull CommitSelectionProvider commitSource)
  {
    final HistoryEntry selected = commitSource.getSelectedCommit();
    if ((selected != null) && selected.isLocked())
      return true;
    return null;
  }

  protected EditMessageSupport (final @NotNull RewriteCallback context, final @NotNull WindowPlacementProvider windowPlacementProvider)
  {
    this.context = context;
    this.windowPlacementProvider = windowPlacementProvider;
  }

  /**
   * Receives the message to start the edit with; it is called either directly from edit or from
   * the CommitMessageChoice answer.
   */
  protected abstract void applyEdit (final @NotNull HistoryEntry commit, final @NotNull String message);

  protected abstract @NotNull CommandHandler createEditTask (
    final @NotNull HistoryEntry commit,
    final @NotNull String message,
    final @NotNull RewriteCallback parent,
    final @NotNull Runnable onFinished);

  public void edit (final @NotNull HistoryEntry commit, final @NotNull ShellScope shellScope)
  {
    final String committedMessage = commit.getMessage();
    // Asks only when a pending message exists, it belongs to this same commit, and it differs from
    // the commit's own message; otherwise the stored text adds nothing.
    if ((pendingMessage != null) && Objects.equals (editedCommitId, commit.getCommitId().toHexString())
      && !Objects.equals (committedMessage, pendingMessage))
    {
      new AffirmationDialog ("sgHistoryEditChooseCommitMessage", "Edit Message",
        "Which commit message you like to use?",
        "A previous Edit Message command invocation failed for this commit. Decide whether to use the commit message from the failed run or the commit's message.",
        "From Failed Command", "From Commit",
        true, false, shellScope)
        .show (new CommitMessageChoice (this, commit, committedMessage));
      return;
    }

    // No failed run applies to this commit, so the committed message is used.
    applyEdit (commit, committedMessage);
  }

  /**
   * Sets the action's id, text and description and returns its key binding.
   */
  public ControlLayout configureMenu (final Action action)
  {
    action.setActionId (ActionIds.editCommitMessage);
    action.setText (UiStrings.ellipsize ("Edit Message"));
    action.setDescription ("Edit the commit message of the selected commit.");
    /* F2 without modifiers */
    return ControlLayout.of (0, 16777227);
  }

  /**
   * Builds the message panel and edit dialog for the commit's repository; the generator and log
   * message selector may be null.
   */
  protected final void runEdit (
    final @NotNull String dialogTitle,
    final @NotNull HistoryEntry commit,
    final @Nullable Supplier generator,
    final @Nullable LogMessageSelector logMessageSelector,
    final @NotNull CommitEnvironment commitEnvironment,
    final @NotNull CommandContext commandContext,
    final @NotNull ShellScope shellScope)
  {
    final CommitMessagePanel commitMessagePanel = CommitMessagePanel.create (
      null, commit.getRepository(), logMessageSelector,
      commitEnvironment,
      shellScope);
    final CommitMessageEditDialog editMessageDialog = new CommitMessageEditDialog (dialogTitle,
      commitMessagePanel, generator, windowPlacementProvider, shellScope);
    // When the dialog is confirmed, the callback records the new message and registers the rewrite
    // task with commandContext.
    editMessageDialog.show (new RewriteMessageCallback (this, editMessageDialog, commit, commandContext));
  }
}
