/*
 * Collects a repository's directory paths from its handle into an immutable holder. create reads
 * the bare flag, git directory and common directory, then hands them to the private constructor.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryDirectories {

	public static RepositoryDirectories create(@NotNull final Repository6 repository) {
		final Path repoPath = repository.getDirectory();
		final GitRepository handle = repository.getHandle();
		final Path gitDir;
		final Path commonDir;
		{
			final Path workTree;
			// A bare repository has no work tree, so requireWorkTree is not called and null is
			// used.
			if (handle.isBare()) {
				workTree = null;
			}
			else {
				workTree = handle.requireWorkTree();
			}
			gitDir = handle.getGitDir();
			commonDir = handle.getCommonDir();
			// The common directory is passed only when it differs from the git directory,
			// otherwise null.
			return new RepositoryDirectories(repoPath, gitDir, workTree, !commonDir.equals(gitDir) ? commonDir : null);
		}
	}

	private RepositoryDirectories(@NotNull final Path workTree,
						@NotNull final Path gitDir,
						@Nullable final Path commonDir,
						@Nullable final Path altGitDir)
	{
		this.workTree = workTree;
		this.gitDir = gitDir;
		this.commonDir = commonDir;
		this.altGitDir = altGitDir;
	}

	@Override
	public String toString() {
		return workTree.toString();
	}

	@NotNull
	public Path getWorkTree() {
		final Path workTree = this.workTree;
		return workTree;
	}

	@NotNull
	public Path getGitDir() {
		final Path gitDir = this.gitDir;
		return gitDir;
	}

	@Nullable
	public Path getCommonDir() {
		return commonDir;
	}

	@Nullable
	public Path getAltGitDir() {
		return altGitDir;
	}

	private final Path workTree;
	private final Path gitDir;
	private final Path commonDir;
	private final Path altGitDir;
}
