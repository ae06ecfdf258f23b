/*
 * Handles the user's answer when an earlier message edit failed and a choice between two messages
 * is offered: resetCache hands the owner's pending message to applyEdit, while onCancel hands over
 * the message captured from the commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitMessageChoice extends AbstractOptionListener
{
  final @NotNull HistoryEntry commit;
  final @NotNull String message;
  final EditMessageSupport owner;

  CommitMessageChoice (final EditMessageSupport owner, final @NotNull HistoryEntry commit, final @NotNull String message)
  {
    this.owner = owner;
    this.commit = commit;
    this.message = message;
  }

  @Override
  protected void resetCache()
  {
    owner.applyEdit (commit, owner.pendingMessage);
  }

  @Override
  protected void onCancel()
  {
    owner.applyEdit (commit, message);
  }
}
