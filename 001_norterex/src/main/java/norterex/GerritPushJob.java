/*
 * Holds what a push needs after the Gerrit dialog and, in resetCache, builds the push from it. The
 * local branch is mapped to the dialog's chosen ref and wrapped as push options for the repository
 * and remote. The request is registered under the push-to-Gerrit action key and queued as a
 * PushTask with a progress monitor.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

class GerritPushJob extends OptionHandler2 {
	final CommitRef3 branch;
	final GerritPushDialog dialog;
	final RepositoryInfo repository;
	final Remote remote;
	final ShellScope shellScope;
	final GerritPushHandler handler;

	GerritPushJob(GerritPushHandler handler, CommitRef3 branch, GerritPushDialog dialog, RepositoryInfo repository, Remote remote, ShellScope shellScope) {
		super();
		this.handler = handler;
		this.branch = branch;
		this.dialog = dialog;
		this.repository = repository;
		this.remote = remote;
		this.shellScope = shellScope;
	}

	@Override
	protected void resetCache() {
		Map refs = new HashMap();
		// The dialog result is read here, so this needs the dialog's prepareAndShow to have run
		// first; before that getResult returns null.
		refs.put(this.branch, new RefTargetPair(this.dialog.getResult(), null));
		PushRefMap refMap = new PushRefMap(refs, false);
		PushRequests requests = new PushRequests(null);
		requests.addRequest(new PushOptions(this.repository, this.remote, refMap, PushMode.off, false));
		requests.registerRefs("action.pushToGerrit", this.handler.repositorySettings);
		this.handler.repositoryModel.getCommandContext().registerCommand(new PushTask(requests, this.shellScope), PushAction.createProgressMonitor("Push", "git.push.gerrit", this.handler.repositorySettings.getActionKeys(), false));
	}
}
