package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The action context of a project, with the project's services besides those of
 * {@link ActionContext3}. It is its own operation host.
 */
public interface ActionContext2 extends ActionContext3, OperationHost, RepositoryProvider, TimestampedItemProvider {
	ProjectEnvironment getProjectEnvironment();

	@NotNull
	CacheProvider getCacheProvider();

	@NotNull
	ClientContext getClientContext(boolean fixAuth);

	@NotNull
	AppPaths getAppPaths();

	@NotNull
	TimestampedItem getHealthItem(@NotNull RepoPaths paths);

	@NotNull
	GcIntervalSettings getGcIntervalSettings();

	/**
	 * These defaults let a project context serve as its own operation host and providers by
	 * forwarding to its getters, so overriding a getter changes both views at once.
	 */
	@NotNull
	@Override
	default ShellScope getProgressMonitor() {
		return getShellScope();
	}

	@NotNull
	@Override
	default ClientContext getClientEnvironment(boolean p) {
		return getClientContext(p);
	}

	@NotNull
	@Override
	default AppPaths getUiContext() {
		return getAppPaths();
	}

	@NotNull
	@Override
	default CacheProvider getRepository() {
		return getCacheProvider();
	}

	@NotNull
	@Override
	default TimestampedItem createItem(@NotNull RepoPaths params) {
		return getHealthItem(params);
	}

	@NotNull
	@Override
	default GcIntervalSettings getStore() {
		return getGcIntervalSettings();
	}
}
