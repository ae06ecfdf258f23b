/*
 * Gets a started command with its directory and a killer callback, then progress notifications.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProcessMonitor {
	void onStart(@NotNull List<String> cmd, @Nullable Path dir, @NotNull ProcessKiller taskKiller);

	void onProgress();
}
