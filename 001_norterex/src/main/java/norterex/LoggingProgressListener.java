/*
 * Routes git command output to the database logger. Standard output lines are logged at info level
 * and error lines at error level. Command echoes, raw writes and flushes are dropped.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LoggingProgressListener implements OutputListener {
	private static final Logger2 LOG = Log.getLogger("norterex.database");

	LoggingProgressListener() {
	}

	@Override
	public void showExecutedCommand(@Nullable Path workingDirectory, @NotNull List<String> args) {
	}

	@Override
	public void writeOutput(@NotNull String line) {
	}

	@Override
	public void printOutput(@NotNull String line) {
		LOG.info(line);
	}

	@Override
	public void printError(@NotNull String line) {
		LOG.error(line);
	}

	@Override
	public void flush() {
	}
}
