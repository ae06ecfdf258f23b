package norterex;

import org.jetbrains.annotations.NotNull;

public interface ActionContext2 {
	@NotNull
	OperationHost getOperationHost();

	@NotNull
	CommandContext getCommandContext();

	@NotNull
	ClientFactory getClientFactory();

	@NotNull
	ChangeFilter2 getChangeFilter();

	ProjectEnvironment getProjectEnvironment();

	@NotNull
	CacheProvider getCacheProvider();

	@NotNull
	ClientContext getClientContext(boolean fixAuth);

	@NotNull
	AppPaths getAppPaths();

	@NotNull
	ShellScope getShellScope();

	@NotNull
	EdtExecutor getEdtExecutor();

	@NotNull
	TimestampedItem getHealthItem(@NotNull RepoPaths paths);

	@NotNull
	GcIntervalSettings getGcIntervalSettings();
}
