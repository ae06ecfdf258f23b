package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Per-path scanning state; summary may stay null.
 */
final class ScanContext3 {
	final Path path;
	final ChangeSetCache changeSetCache = new ChangeSetCache();
	FileChangeListener scanner;
	@Nullable
	VirtualFileMonitor summary;

	ScanContext3(Path path) {
		this.path = path;
	}
}
