package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives what a running git command prints: the command line itself, raw output text, and its
 * stdout and stderr lines.
 */
public interface OutputListener {

	/**
	 * Prints everything on the console: output to stdout, errors to stderr.
	 */
	OutputListener ECHO = new OutputListener() {
		@Override
		public void showExecutedCommand(@Nullable Path workingDir, @NotNull List<String> command) {
			// Prints the working directory and command on one line.
			System.out.println(CommandOutputBuffer.formatCommand(workingDir, command));
		}

		@Override
		public void writeOutput(@NotNull String text) {
			// print, not println: raw text may end in the middle of a line.
			System.out.print(text);
		}

		@Override
		public void printOutput(@NotNull String line) {
			System.out.println(line);
		}

		@Override
		public void printError(@NotNull String line) {
			System.err.println(line);
		}

		@Override
		public void flush() {
			System.out.flush();
			// stdout and stderr buffer separately, so both are flushed.
			System.err.flush();
		}
	};

	/**
	 * Drops everything.
	 */
	OutputListener SILENT = new OutputListener() {
		@Override
		public void showExecutedCommand(@Nullable Path workingDir, @NotNull List<String> command) {
		}

		@Override
		public void writeOutput(@NotNull String text) {
		}

		@Override
		public void printOutput(@NotNull String line) {
		}

		@Override
		public void printError(@NotNull String line) {
		}

		@Override
		public void flush() {
		}
	};

	/**
	 * workingDir is null when no directory is given.
	 */
	void showExecutedCommand(@Nullable Path workingDir, @NotNull List<String> command);

	void writeOutput(@NotNull String text);

	void printOutput(@NotNull String line);

	void printError(@NotNull String line);

	void flush();
}
