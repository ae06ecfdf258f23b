package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * File operations that have to work while other processes, like virus scanners, briefly hold the
 * files open.
 */
final class FileOperations {
	private static final int attempts = 10;

	private FileOperations() {
	}

	/**
	 * Renames the file, trying again up to ten times with a growing pause before giving up with
	 * the last failure.
	 */
	static void renameWithRetry(@NotNull Path from, @NotNull Path to) throws IOException {
		for (int i = 1; ; i++) {
			try {
				Files.move(from, to);
				return;
			} catch (IOException e) {
				if (i >= attempts) {
					throw e;
				}
				// Pauses of 50, 100, ..., 450 ms, nine in all, add up to 2250 ms before the tenth
				// failure is thrown.
				ThreadUtils.sleepMillis(50L * i);
			}
		}
	}
}
