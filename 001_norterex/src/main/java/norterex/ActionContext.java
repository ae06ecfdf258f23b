/*
 * Bundles the panel controller, operation host and UI options that an action needs. At
 * construction it builds one ActionContext3 executor from them. The executor's client factory is a
 * DelegatingEnvironmentProvider over the UI context's environment.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ActionContext {
	private final RepoPanelController repository;
	private final @NotNull OperationHost view;
	private final @NotNull ActionOptions uiContext;

	private final ActionContext3 executor;

	public ActionContext(@NotNull RepoPanelController repository, @NotNull OperationHost view, @NotNull ActionOptions uiContext,
			@NotNull EdtExecutor settings, @NotNull ShellScope context) {
		this.repository = repository;
		this.view = view;
		this.uiContext = uiContext;

		// The provider is built once here, and every getClientFactory call on the executor returns
		// this same instance.
		DelegatingEnvironmentProvider cache = new DelegatingEnvironmentProvider(this.uiContext.getEnvironment(), true, context);
		this.executor = new ActionContextImpl(this, context, settings, repository, view, cache);
	}

	@NotNull
	public RepositoryRefresher getWorkspace() {
		// getExecutor().getCommandContext() resolves through the same controller refresher.
		return repository.getRefresher();
	}

	@NotNull
	public RepoPanelController getRepository() {
		return this.repository;
	}

	public IntValueListener getStatusListener() {
		return repository.getStatusSink();
	}

	@NotNull
	public ActionContext3 getExecutor() {
		return this.executor;
	}

	@NotNull
	public ActionOptions getUiContext() {
		return this.uiContext;
	}

	@NotNull
	public OperationHost getView() {
		return this.view;
	}
}
