/*
 * Collects modified paths: each stdout line of the git run is added as-is to the caller's list as
 * an FsPath, and echoed commands, raw writes, error lines and flush are ignored.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ModifiedPathCollector
	implements OutputListener
{
	final List paths;

	ModifiedPathCollector(WorkTreeCommand workTreeCommand, List paths) {
		this.paths = paths;
	}

	@Override
	public void showExecutedCommand(@Nullable Path path, @NotNull List command) {
	}

	@Override
	public void writeOutput(@NotNull String output) {
	}

	@Override
	public void printOutput(@NotNull String output) {
		// The list is owned by the caller, which reads it after the run.
		paths.add(FsPath.fromPath(output));
	}

	@Override
	public void printError(@NotNull String error) {
	}

	@Override
	public void flush() {
	}
}
