package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Where one worktree of a repository stands: its working directory and its git directory.
 */
public final class WorktreeLocation {
	@NotNull
	private final Path workDir;
	@NotNull
	private final Path gitDir;

	/**
	 * Both paths are stored as given, with no check or normalising.
	 */
	public WorktreeLocation(@NotNull Path workDir, @NotNull Path gitDir) {
		this.workDir = workDir;
		this.gitDir = gitDir;
	}

	@NotNull
	public Path getWorkDir() {
		return workDir;
	}

	@NotNull
	public Path getGitDir() {
		return gitDir;
	}
}
