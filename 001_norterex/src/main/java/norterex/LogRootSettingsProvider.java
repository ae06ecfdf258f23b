/*
 * Supplies the log-root settings for a repository; by annotation the result is never null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LogRootSettingsProvider
{
	@NotNull
	LogRootSettings getLogRootSettings(@NotNull RepoPaths repoPaths);
}
