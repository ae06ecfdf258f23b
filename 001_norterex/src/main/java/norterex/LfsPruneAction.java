/*
 * Action that confirms with the user before pruning old local LFS files, with LfsPruneTask as the
 * dialog's handler. It is enabled and visible only for a repository that passes isShallow and
 * hasBranch, because isAvailableFor delegates to isEnabledFor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LfsPruneAction extends RepositoryActionBase {
	public static void confirmPrune( @NotNull RepositoryInfo repository, @NotNull ActionContext3 context ) {
		OptionDialog dialog = new OptionDialog( "sgLfsPruneConfirm", "LFS Prune",
												"Would you like to delete old LFS files from the local storage?",
												"This will call the remote to ensure that any LFS files to be deleted have copies on the remote before actually deleting them.",
												"Prune", false, context.getShellScope() );
		dialog.show( new LfsPruneTask( context, repository ) );
	}

	public LfsPruneAction( ActionContext2 context, ActionOptions options ) {
		super( context, options );
	}

	@Override
	public boolean isEnabledFor( @NotNull RepositoryActionContext repositoryContext ) {
		RepositoryInfo repository = repositoryContext.getRepository();
		return repository != null && repository.isShallow() && hasBranch( repository );
	}

	@Override
	public boolean isAvailableFor( @NotNull RepositoryActionContext repositoryContext ) {
		return this.isEnabledFor( repositoryContext );
	}

	@Override
	public void runFor( @NotNull RepositoryActionContext repositoryContext ) {
		RepositoryInfo repository = repositoryContext.getRepository();
		// A context without a repository makes runFor a no-op; isEnabledFor already returns false
		// for that case.
		if ( repository != null ) {
			confirmPrune( repository, this.repositoryModel );
		}
	}
}
