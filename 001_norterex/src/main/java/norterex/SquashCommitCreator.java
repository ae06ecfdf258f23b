/*
 * Supplies the squash command for AbstractSquashAction. From the target commit, its parent, the
 * message and an optional identity, it builds a SquashCommitsCommand for the target's repository,
 * using the shell scope of the stored executor context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SquashCommitCreator extends AbstractSquashAction {
  /**
   * Executor context whose shell scope each command receives.
   */
  final ActionContext3 options;

  SquashCommitCreator(SquashCommitsAction originator, RewriteCallback squashCallback, ActionOptions uiContext, ActionContext3 context) {
    super(squashCallback, uiContext);
    this.options = context;
  }

  protected CommandHandler createSquashCommit(@NotNull CommitNodeAdapter target, @NotNull CommitNodeAdapter targetParent,
      @NotNull String message, @Nullable PersonIdent2 ident, @NotNull RewriteCallback callback) {
    // The target and parent commit ids bound the squash; the message, callback and identity pass
    // through unchanged.
    return new SquashCommitsCommand(target.getRepository(), target.getCommitId(), targetParent.getCommitId(), message, callback, ident, null, options.getShellScope());
  }

  // Accepts the general node type and forwards to the commit-specific overload.
  @Override
  protected CommandHandler createSquashCommit(@NotNull HistoryEntry target, @NotNull HistoryEntry targetParent,
      @NotNull String message, @Nullable PersonIdent2 ident, @NotNull RewriteCallback callback) {
    // The casts throw ClassCastException when given a HistoryEntry that is not a
    // CommitNodeAdapter.
    return createSquashCommit((CommitNodeAdapter) target, (CommitNodeAdapter) targetParent, message, ident, callback);
  }
}
