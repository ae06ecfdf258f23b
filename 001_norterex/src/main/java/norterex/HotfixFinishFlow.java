/*
 * Performs the hotfix finish inside an environment task by handing the branch and each choice held
 * by the dialog session to finishRebaseFlow, together with the diverged-branch handler and tag
 * overwrite policy given at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class HotfixFinishFlow extends AbstractEnvironmentTask {
	final CommitRef3 			branch;
	final BranchDivergedHandler options;
	final TagOverwritePolicy 	settings;
	final HotfixFinishDialog 	session;

	HotfixFinishFlow( HotfixFinishDialog hotfixSession, RepoPaths paths, GitFlowConfig flowConfig,
							 CommitRef3 branchRef, BranchDivergedHandler optionsIn, TagOverwritePolicy settingsIn ) {
		super( paths, flowConfig );
		session = hotfixSession;
		branch = branchRef;
		options = optionsIn;
		settings = settingsIn;
	}

	@Override
	protected boolean handleEnvironment( @NotNull GitFlowFacade flowOperations, @NotNull OutputListener output, @NotNull RepositoryChangeListener listener )
		throws GitException {
		// The tag name sits in the session's message store only for the duration of the finish
		// call and is reset to null afterwards; a GitException from finishRebaseFlow propagates
		// before that reset runs.
		session.messageStore.swapValue( session.tagName );
		flowOperations.createOperations().finishRebaseFlow( branch, session.fetchSelected, session.tagSelected,
																	  session.versionTag, session.deleteBranchSelected,
																	  session.pushSelected, session.mergeSelected, session.tagName,
																	  options, settings, listener, output );
		session.messageStore.swapValue( null );
		return true;
	}
}
