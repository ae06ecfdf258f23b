package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The action context of a project, with the project's services besides those of
 * {@link ActionContext3}.
 */
public interface ActionContext2 extends ActionContext3 {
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
}
