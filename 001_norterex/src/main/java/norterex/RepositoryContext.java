/*
 * Adapter that lets clone-related code reach the owning WorkTreeFrame. Each method forwards to one
 * of the frame's fields or to its app context, and the frame's shell scope serves as the progress
 * monitor.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryContext implements CloneContext {

	final WorkTreeFrame owner;

	RepositoryContext(WorkTreeFrame frame) {
		this.owner = frame;
	}

	@Override
	public @NotNull ShellScope getProgressMonitor() {
		final ShellScope shellScope = this.owner.getShellScope();
		return shellScope;
	}

	@Override
	public @Nullable CommandResult findItem(OperationSource key) {
		return this.owner.outputPane.showOutput(key);
	}

	@Override
	public @NotNull RepositoryClientFactory getRepository() {
		final DelegatingEnvironmentProvider environmentProvider = this.owner.environmentProvider;
		return environmentProvider;
	}

	@Override
	public @NotNull ClientContext getClientEnvironment(boolean flag) {
		// Uses the same shell scope that getProgressMonitor returns.
		final ClientContext clientContext = this.owner.appContext.getClientEnvironment(flag, this.getProgressMonitor());
		return clientContext;
	}

	@Override
	public @NotNull PathRefreshCallback getRefreshCallback() {
		// A new refresh listener is built on each call, tied to the frame's refresh manager and
		// tree controller.
		final PathRefreshListener listener = new PathRefreshListener(this.owner.refreshManager, this.owner.treeController);
		return listener;
	}

	@Override
	public @NotNull AppPaths getUiContext() {
		final AppPaths appPaths = this.owner.appContext.getEnvironmentContext();
		return appPaths;
	}

	@Override
	public void addChangeListener(final @NotNull CommandOperation operation) {
		// Passes the operation to the frame's presenter factory as its template.
		this.owner.presenterFactory.setTemplate(operation);
	}

	@Override
	public EdtExecutor getEdtExecutor() {
		// The frame's result sink serves as the executor.
		return this.owner.resultSink;
	}

	@Override
	public void removeChangeListener(final @NotNull RepositoryListEntry repository) {
		// A repository the locator no longer lists is only logged. Otherwise the frame's close
		// confirmation runs for that repository alone, with both flags false.
		if (!owner.appContext.getRepositoryLocator().getRepositories().contains(repository)) {
			WorkTreeFrame.LOG.warn("Repository does not exist any more - ignoring it " + repository);
		} else {
			this.owner.confirmClose(Collections.singleton(repository), repository, false, false);
		}
	}
}
