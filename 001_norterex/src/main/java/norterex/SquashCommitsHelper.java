/*
 * Binds AbstractSquashAction to log commit nodes. createSquashCommit builds a SquashCommitsCommand
 * from the latest node's repository, both commit ids, the message, the callback and the author. It
 * adds the history provider and shell scope taken from the package-visible fields of the owning
 * SquashCommitsLogAction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SquashCommitsHelper extends AbstractSquashAction<CommitNodeAdapter> {
	final SquashCommitsLogAction action;

	SquashCommitsHelper(SquashCommitsLogAction action0, RewriteCallback callback, ActionOptions settings) {
		super(callback, settings);
		this.action = action0;
	}

	@Override
	protected CommandHandler createSquashCommit( @NotNull CommitNodeAdapter latest, @NotNull CommitNodeAdapter oldest, @NotNull String message, @Nullable PersonIdent2 author, @NotNull RewriteCallback callback) {
		return new SquashCommitsCommand(
				latest.getRepository(),
				latest.getCommitId(),
				oldest.getCommitId(),
				message, callback, author,
				this.action.settings2.getHistoryProvider(),
				this.action.context7.getShellScope()
		);
	}
}
