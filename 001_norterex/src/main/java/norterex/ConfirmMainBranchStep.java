/*
 * Step for the main branch confirmation dialog. It writes the chosen branch as the base
 * configuration of the flow ref in a background task, then passes the chosen relation to the
 * callback on the UI side.
 */
package norterex;

import java.util.function.Consumer;

class ConfirmMainBranchStep extends OptionHandler2
{
	final FeatureMainBranchPage page;
	final ActionContext context;
	final RepoPaths repository;
	final CommitRef3 gitflowConfig;
	final Consumer onConfirmed;

	ConfirmMainBranchStep( FeatureMainBranchPage featureMainBranchPage, ActionContext actionContext, RepoPaths repository, CommitRef3 gitflowConfig, Consumer onConfirmed )
	{
		this.page = featureMainBranchPage;
		this.context = actionContext;
		this.repository = repository;
		this.gitflowConfig = gitflowConfig;
		this.onConfirmed = onConfirmed;
	}

	@Override
	protected void resetCache()
	{
		// The selection is read when this runs, so the page must already have stored it in
		// hasChildShells.
		final CommitRelation selected = this.page.selectedBranch;
		RepositoryRefresher execThread = context.getWorkspace();

		// The callback runs only after writeBaseConfig has finished and the client has been
		// closed.
		execThread.setStatusSource( ( taskContext, progress, cancelFlag, outerScope ) -> {
			try( RepositoryClient client = taskContext.createClientEnvironment( repository ) )
			{
				FlowOperations.writeBaseConfig( gitflowConfig, selected.getResolvedHead(), false, client.openRepository() );
			}
			return outerScope2 -> {
					// Receives the same relation that was written, not a value read back from the
					// repository.
					this.onConfirmed.accept( selected );
			};
		} );
	}
}
