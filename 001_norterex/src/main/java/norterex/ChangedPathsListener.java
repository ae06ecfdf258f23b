/*
 * Callback told which paths changed, whether a refresh is running, and an optional explicit path.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangedPathsListener
{
	void refresh(boolean isRefreshRunning, @NotNull Collection paths, @Nullable Path explicitPath);
}
