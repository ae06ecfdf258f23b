package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The directories of one repository whose changes the {@link RefreshController} watches.
 */
public interface RefreshRoots {
	/**
	 * The directory the repository is known by.
	 */
	@NotNull
	Path getRootPath();

	/**
	 * Can equal getRootPath(), as in RefreshHandle.
	 */
	@NotNull
	Path getWorkingTreePath();

	/**
	 * The repository directory, or null when it lies in the working tree.
	 */
	@Nullable
	Path getRepositoryPath();

	/**
	 * The common directory of a linked worktree, or null.
	 */
	@Nullable
	Path getCommonPath();
}
