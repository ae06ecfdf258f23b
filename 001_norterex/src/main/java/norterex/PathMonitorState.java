/*
 * Monitoring state for one path: the path, its change cache, a scanner and an optional summary
 * monitor.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

final class PathMonitorState {
	final Path path;
	final ChangeSetCache changeSetCache = new ChangeSetCache();
	FileChangeListener scanner;
	@Nullable
	VirtualFileMonitor summary;

	PathMonitorState(Path path) {
		this.path = path;
	}
}
