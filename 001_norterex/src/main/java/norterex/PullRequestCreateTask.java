/*
 * Creates an Azure DevOps pull request from the dialog's choices. It reads the selected target's
 * repository and a title/description pair from the dialog, then hands the runner a job that opens
 * a session and creates the pull request with the target branch and the host ref.
 */
package norterex;

class PullRequestCreateTask extends OptionHandler2 {
	final AzureCreatePullRequestDialog dialog;
	final ActionRunner runner;
	final CommitRef3 host;
	final AzureCreatePullRequest factory;
	
	PullRequestCreateTask(AzureCreatePullRequest factory, AzureCreatePullRequestDialog dialog, ActionRunner runner, CommitRef3 host) {
		this.factory = factory;
		this.dialog = dialog;
		this.runner = runner;
		this.host = host;
	}

	@Override
	protected void resetCache() {
		// Target and texts are read once, before running, and the job captures them.
		PullRequestTarget target = dialog.getSelectedTarget();
		RepoRef repo = (RepoRef) target.getRepository();
		Pair<String, String> cs = dialog.splitTitleDescription();
		
		runner.run(repo, cs, 
				(j, r, c, o, l, rl, pr, f, s) -> {
					// The session is built from the repository passed into the job, while the pull
					// request itself uses the dialog's repo captured above.
					Pair<PullRequestService, String> session = AzureDevOpsTask.createSession(true, factory.context, j, (RepoRef) r, s);
					PullRequestService service = session.first;
					service.createPullRequest(repo, target.getBranch(),  host, cs.first, cs.second);
				});
	}

}
