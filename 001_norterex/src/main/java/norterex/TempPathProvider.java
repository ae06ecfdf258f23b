package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands out temporary files for git commands, such as commit message and pathspec files.
 */
public interface TempPathProvider {

	/**
	 * Deletes the directory with all its content; each file is deleted with retries if asked for.
	 * Returns false if that failed, which is logged.
	 */
	static boolean deleteDirectory(@NotNull Path dir, boolean withRetry) {
		// Static, so a temp directory can be removed without a provider instance.
		return FileUtils2.deleteDirectory(dir, withRetry, FileCallbacks.NONE, FileCallbacks.NONE);
	}

	/**
	 * A new empty file in the temp directory; a null suffix gives ".tmp".
	 */
	@NotNull
	Path createTempFile(@NotNull String prefix, @Nullable String suffix) throws IOException;
}
