/*
 * Implements every FileEventListener callback with an empty body, so an instance ignores all path,
 * rename, copy, staging and repository events. FileEventListener.NO_OP holds the one shared
 * instance. Because nothing here keeps state, that single object can be passed to any number of
 * callers at once. A new callback added to the interface must also get an empty body here, or this
 * class will stop compiling.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class NoOpFileEventListener implements FileEventListener
{
	@Override
	public void onPathsRenamed(
			Path oldPath,
			Path newPath,
			Path rootPath,
			FsPath path
	)
	{
	}

	@Override
	public void onPathRenamed(
			Path oldPath,
			Path newPath,
			FsPath path
	)
	{
	}

	@Override
	public void onPathCopied(
			Path oldPath,
			Path newPath,
			FsPath path
	)
	{
	}

	/**
	 * Both boolean flags are ignored, as is every other argument in this class.
	 */
	@Override
	public void onPathChanged(
			Path path,
			FsPath fsPath,
			boolean value,
			boolean otherValue
	)
	{
	}

	@Override
	public void onPathAdded(
			Path path,
			FsPath fsPath
	)

	{
	}

	@Override
	public void onPathRemoved(
			Path path,
			FsPath fsPath
	)

	{
	}

	@Override
	public void onPathModified(
			Path path,
			FsPath fsPath
	)

	{
	}

	/**
	 * The set argument is not read, so the contents passed in do not matter.
	 */
	@Override
	public void onPathsReset(
			Path path,
			FsPath fsPath,
			Set set
	)

	{
	}

	@Override
	public void onPathIgnored(
			Path path,
			FsPath fsPath
	)

	{
	}

	@Override
	public void onPathUnignored(
			Path path,
			FsPath fsPath
	)

	{
	}

	@Override
	public void onPathStaged(
			Path path,
			FsPath fsPath
	)

	{
	}

	@Override
	public void onPathUpdated(
			Path path,
			FsPath fsPath,
			boolean value,
			boolean otherValue
	)

	{
	}

	@Override
	public void onPathUnstaged(
			Path path,
			FsPath fsPath
	)

	{
	}

	@Override
	public void onPathDeleted(
			Path path,
			FsPath fsPath
	)

	{
	}

	@Override
	public void onPathConflicted(
			Path path,
			FsPath fsPath
	)

	{
	}

	@Override
	public void onRepositoryOpened(RepositoryInfo repository3)
	{
	}

	@Override
	public void onRepositoryClosed(RepositoryInfo repository3)
	{
	}

	/**
	 * changeRange keeps the interface's non-null annotation even though this body never reads it.
	 */
	@Override
	public void onRepositoryUpdated(
			RepositoryInfo repository3,
			@NotNull ChangeRange changeRange
	)

	{
	}
}
