/*
 * Implements ActionContext3 by returning the objects ActionContext hands in. The command context
 * is looked up on the controller at each call. The change filter is always the shared
 * GitFlowState.BRANCH_FILTER.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ActionContextImpl implements ActionContext3 {
	final ShellScope context;
	final EdtExecutor settings;
	final RepoPanelController repository;
	final OperationHost view;

	final DelegatingEnvironmentProvider cache;

	ActionContextImpl(ActionContext actionContext, ShellScope context, EdtExecutor settings, RepoPanelController repository, OperationHost view,
			DelegatingEnvironmentProvider cache) {
		this.context = context;
		this.settings = settings;
		this.repository = repository;
		this.view = view;
		this.cache = cache;
	}

	@NotNull
	@Override
	public ShellScope getShellScope() {
		return this.context;
	}

	@NotNull
	@Override
	public EdtExecutor getEdtExecutor() {
		return this.settings;
	}

	@NotNull
	@Override
	public CommandContext getCommandContext() {
		// Resolved through the controller on every call rather than stored in a field.
		return repository.getRefresher();
	}

	@NotNull
	@Override
	public OperationHost getOperationHost() {
		return this.view;
	}

	@NotNull
	@Override
	public RepositoryClientFactory getClientFactory() {
		return this.cache;
	}

	@NotNull
	@Override
	public ChangeFilter2 getChangeFilter() {
		// Does not depend on this instance, so all contexts share one filter object.
		return GitFlowState.BRANCH_FILTER;
	}
}
