/*
 * Collects paths from git status --porcelain output into the caller's list, one FsPath per stdout
 * line; echoed commands, raw writes, errors and flush are ignored.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StatusPathCollector
	implements OutputListener
{
	final List paths;

	StatusPathCollector(WorkTreeCommand workTreeCommand, List paths) {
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
		// Lines shorter than the two status letters plus a space carry no path and are skipped.
		if (output.length() < 3) {
			return;
		}
		String path = output.substring(3).trim();
		int arrow = path.indexOf("->");
		// For a rename only the old path is kept: "R  a.txt -> b.txt" gives "a.txt -> b.txt" after
		// index 3, then "a.txt " before the arrow, trimmed to "a.txt".
		if (arrow >= 0) {
			path = path.substring(0, arrow);
		}
		paths.add(FsPath.fromPath(path.trim()));
	}

	@Override
	public void printError(@NotNull String error) {
	}

	@Override
	public void flush() {
	}
}
