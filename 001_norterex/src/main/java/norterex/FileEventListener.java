/*
 * Callback contract for path and repository events. Path events get a root path plus an FsPath,
 * and some carry two boolean flags or a set. Repository events get a RepositoryInfo, and
 * onRepositoryUpdated also gets a ChangeRange. NO_OP gives callers one shared implementation that
 * reacts to nothing.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface FileEventListener
{
	/**
	 * A single shared NoOpFileEventListener whose every callback has an empty body, usable
	 * wherever a listener object is needed but no reaction is wanted.
	 */
	FileEventListener NO_OP = new NoOpFileEventListener();

	void onPathsRenamed(
			Path oldSubdir,
			Path newSubdir,
			Path rootPath,
			FsPath path
	);

	void onPathRenamed(
			Path sourcePath,
			Path destPath,
			FsPath path
	);

	void onPathCopied(
			Path sourcePath,
			Path destPath,
			FsPath path
	);

	void onPathChanged(
			Path rootPath,
			FsPath path,
			boolean value,
			boolean otherValue
	);

	void onPathAdded(
			Path rootPath,
			FsPath path
	);

	void onPathRemoved(
			Path rootPath,
			FsPath path
	);

	void onPathModified(
			Path rootPath,
			FsPath path
	);

	void onPathsReset(
			Path rootPath,
			FsPath path,
			Set value
	);

	void onPathIgnored(
			Path rootPath,
			FsPath path
	);

	void onPathUnignored(
			Path rootPath,
			FsPath path
	);

	void onPathStaged(
			Path rootPath,
			FsPath path
	);

	void onPathUpdated(
			Path rootPath,
			FsPath path,
			boolean value,
			boolean otherValue
	);

	void onPathUnstaged(
			Path rootPath,
			FsPath path
	);

	void onPathDeleted(
			Path rootPath,
			FsPath path
	);

	void onPathConflicted(
			Path rootPath,
			FsPath path
	);

	void onRepositoryOpened(RepositoryInfo repository3);

	void onRepositoryClosed(RepositoryInfo repository3);

	/**
	 * range is declared non-null, so implementations may read it without a null check.
	 */
	void onRepositoryUpdated(
			RepositoryInfo repository3,
			@NotNull ChangeRange range
	);
}
