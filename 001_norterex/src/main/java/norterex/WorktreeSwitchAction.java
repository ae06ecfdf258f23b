/*
 * Dialog accept handler that passes the stored worktree location to the consumer when resetCache
 * runs.
 */
package norterex;

import java.util.function.Consumer;

class WorktreeSwitchAction extends OptionHandler2
{
  WorktreeSwitchAction (Consumer worktreeHandler, WorktreeLocation worktree)
  {
    this.consumer = worktreeHandler;
    this.worktree = worktree;
  }

  @Override
  protected void resetCache ()
  {
    consumer.accept (worktree);
  }

  final Consumer consumer;
  final WorktreeLocation worktree;
}
