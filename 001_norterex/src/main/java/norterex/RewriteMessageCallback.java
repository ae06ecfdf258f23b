/*
 * Runs when the edit-message dialog is confirmed: it reads the new message, records it on the
 * owner and registers the rewrite task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RewriteMessageCallback extends OptionHandler2
{
  final @NotNull CommitMessageEditDialog task;
  final @NotNull HistoryEntry commit;
  final EditMessageSupport owner;
  final @NotNull CommandContext resultHandler;

  RewriteMessageCallback (
    final EditMessageSupport owner,
    final @NotNull CommitMessageEditDialog task,
    final @NotNull HistoryEntry commit,
    final @NotNull CommandContext resultHandler)
  {
    this.owner = owner;
    this.task = task;
    this.commit = commit;
    this.resultHandler = resultHandler;
  }

  @Override
  protected void resetCache()
  {
    final String newMessage = task.getMessage();
    // Stored before the task is registered, so a failed run leaves commit and message behind for
    // EditMessageSupport.edit to offer again.
    owner.editedCommitId = commit.getCommitId().toHexString();
    owner.pendingMessage = newMessage;
    resultHandler.registerCommand (
      owner.createEditTask (
        commit,
        newMessage,
        owner.context,
        () ->
        {
          // The task reaches this only after completing, which clears the record so the next edit
          // starts from the commit's message.
          owner.editedCommitId = null;
          owner.pendingMessage = null;
        }),
      new OperationName ("Edit Message"));
  }
}
