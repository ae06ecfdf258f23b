/*
 * Adapts one repository entry of a repositories frame to a clone context. findItem gets a clone
 * handler from the controller whose callback shows only this repository, and addChangeListener
 * starts a clone with the given operation. The clone flow therefore runs through the controller.
 * Application paths come from the frame's app context, the progress monitor and client environment
 * share the frame's shell scope, and refresh callbacks do nothing.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class ProviderAdapterWithActions implements CloneContext {

	final RepoPanelController controller;
	final RepositoryListEntry repository;
	final DelegatingEnvironmentProvider provider;
	final RepositoriesFrame frame;

	ProviderAdapterWithActions(RepositoriesFrame frame, RepoPanelController controller, RepositoryListEntry repository, DelegatingEnvironmentProvider provider) {
		this.frame = frame;
		this.controller = controller;
		this.repository = repository;
		this.provider = provider;
	}

	@Override
	public CommandResult findItem(OperationSource operation) {
		RepoPanelController controller = this.controller;
		RepositoryListEntry repository = this.repository;
		return controller.createCloneHandler(() -> this.frame.showRepositories(Collections.singleton(repository)));
	}

	@NotNull
	@Override
	public RepositoryClientFactory getRepository() {
		return this.provider;
	}

	@NotNull
	@Override
	public PathRefreshCallback getRefreshCallback() {
		return f -> {
			// nothing
		};
	}

	@NotNull
	@Override
	public AppPaths getUiContext() {
		return this.frame.appContext.getAppPaths();
	}

	@Override
	public void addChangeListener(@NotNull CommandOperation operation) {
		// Unlike ProviderAdapter, this starts a clone with the operation rather than setting it as
		// the refresher's template.
		this.controller.startClone(operation);
	}

	@Override
	public void removeChangeListener(@NotNull RepositoryListEntry repo) {
		// ignore
	}

	@NotNull
	@Override
	public ShellScope getProgressMonitor() {
		return this.frame.getShellScope();
	}

	@NotNull
	@Override
	public ClientContext getClientEnvironment(boolean interactive) {
		// Uses the same root handler that getProgressMonitor returns, so both report through one
		// handler.
		return this.frame.appContext.getClientEnvironment(interactive, getProgressMonitor());
	}

	@Override
	public EdtExecutor getEdtExecutor() {
		return new ComponentDispatcher(this.frame, this.frame.getShellScope());
	}

}
