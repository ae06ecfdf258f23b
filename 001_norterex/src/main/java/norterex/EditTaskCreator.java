/*
 * Supplies the edit steps used by EditMessageSupport: applyEdit queues an EditCompletionJob on the
 * repository's command context, and createEditTask builds the command that rewrites one commit's
 * message.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EditTaskCreator
  extends EditMessageSupport
{
  final ActionContext2 repository;
  final ActionOptions context17;
  
  EditTaskCreator(LogEditMessageAction action, RewriteCallback callback, WindowPlacementProvider placement, ActionContext2 repository, ActionOptions options)
  {
    this.repository = repository;
    this.context17 = options;
    super(callback, placement);
  }
  
  protected void applyEdit(@NotNull HistoryEntry node, @NotNull String message)
  {
    // The node is cast to CommitNodeAdapter, so this works only for entries of that type; any
    // other type throws ClassCastException.
    this.repository.getCommandContext().run(new EditCompletionJob(this, node.getRepository(), node.getCommitId(), (CommitNodeAdapter) node, message));
  }
  
  protected CommandHandler createEditTask(@NotNull HistoryEntry node, @NotNull String message, @NotNull RewriteCallback callback, @NotNull Runnable runnable)
  {
    return new RewriteMessageCommand(node.getRepository(), node.getCommitId(), message, callback, this.context17.getHistoryProvider(), runnable, this.repository.getShellScope());
  }
}
