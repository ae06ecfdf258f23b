/*
 * Runs the finish-hotfix operation when the dialog's handler fires: resetCache asks the dialog
 * session to build an operation from the stored repository, flow config and branch, then runs it
 * through the panel's command context as "Finish Hotfix".
 */
package norterex;

class FinishHotfixTask extends OptionHandler2 {
	final HotfixFinishDialog session;
	final RepositoryInfo commit;
	final GitFlowConfig flow;
	final CommitRef3 branch;
	final HotfixPanel panel;

	FinishHotfixTask( HotfixPanel hotfixPanel, HotfixFinishDialog hotfixSession, RepositoryInfo repository,
					GitFlowConfig flowConfig, CommitRef3 branchRef ) {
		super();
		panel = hotfixPanel;
		session = hotfixSession;
		commit = repository;
		flow = flowConfig;
		branch = branchRef;
	}

	@Override
	protected void resetCache() {
		AbstractEnvironmentTask operation = session.createOperation( commit, flow, branch );
		panel.repositoryModel.getCommandContext().run( operation, new OperationName( "Finish Hotfix" ) );
	}
}
