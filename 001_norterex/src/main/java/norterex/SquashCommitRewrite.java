/*
 * Squash step tied to a SquashCommitAction, from which it takes its cache provider, options and
 * shell scope. createSquashCommit narrows the generic history entries to graph commits.
 * createSquashedCommit then builds a SquashCommitsCommand in the last commit's repository that
 * spans the first and last commit ids with the given message.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SquashCommitRewrite extends AbstractSquashAction {

    final SquashCommitAction owner;

    SquashCommitRewrite(SquashCommitAction action, RewriteCallback callback, ActionOptions commandHandler) {
        super(callback, commandHandler);
        this.owner = action;
    }

    @Override
    protected LogMessageSelector resolveCommitRef(RepositoryInfo repository) {
        return new LogMessageSelector(repository, this.owner.context.getCacheProvider(), this.owner.options);
    }

    protected CommandHandler createSquashedCommit(@NotNull GraphCommit lastCommit, @NotNull GraphCommit firstCommit, @NotNull String message, @Nullable PersonIdent2 oldBranch, @NotNull RewriteCallback callback) {
        // The repository is taken from lastCommit only, so both commits are assumed to share it.
        return new SquashCommitsCommand(lastCommit.getRepository(), lastCommit.getCommitId(), firstCommit.getCommitId(), message, callback, oldBranch, this.owner.options.getHistoryProvider(), this.owner.context.getShellScope());
    }

    @Override
    protected CommandHandler createSquashCommit(@NotNull HistoryEntry lastCommit, @NotNull HistoryEntry firstCommit, @NotNull String message, @Nullable PersonIdent2 oldBranch, @NotNull RewriteCallback callback) {
        // Both entries must be GraphCommit instances; any other HistoryEntry causes a
        // ClassCastException.
        return this.createSquashedCommit((GraphCommit) lastCommit, (GraphCommit) firstCommit, message, oldBranch, callback);
    }
}
