/*
 * Action that asks the user to confirm initializing LFS for a repository, with LfsInstallTask as
 * the dialog's handler. It is enabled whenever hasBranch holds for the context's repository.
 * confirmInstall is static and takes the action context explicitly.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LfsInstallAction extends RepositoryActionBase {
	public static void confirmInstall( @NotNull RepositoryInfo repository, @NotNull ActionContext3 context ) {
		( new OptionDialog( "sgLfsInstallConfirm", "LFS Install",
							"Would you like to initialize this repository for Large File Support (LFS)?",
							"This will configure hooks and filters required for LFS.", "Install", false,
							context.getShellScope() ) ).show( new LfsInstallTask( context, repository ) );
	}

	public LfsInstallAction( ActionContext2 context, ActionOptions options ) {
		super( context, options );
	}

	@Override
	public boolean isEnabledFor( @NotNull RepositoryActionContext repositoryContext ) {
		return hasBranch( repositoryContext.getRepository() );
	}

	@Override
	public void runFor( @NotNull RepositoryActionContext repositoryContext ) {
		RepositoryInfo repository = repositoryContext.getRepository();
		// Without a repository in the context the action does nothing.
		if ( repository != null ) {
			confirmInstall( repository, this.repositoryModel );
		}
	}
}
