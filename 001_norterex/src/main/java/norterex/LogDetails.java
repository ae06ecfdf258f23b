package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Marks a ref as checked out in a linked worktree; holds that worktree's working directory.
 */
public final class LogDetails {
	@NotNull
	private final Path workDir;

	/**
	 * The worktree directory is fixed for the life of this object.
	 */
	public LogDetails(@NotNull Path workDir) {
		this.workDir = workDir;
	}
}
