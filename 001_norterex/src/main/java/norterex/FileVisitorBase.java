/*
 * Base file visitor that keeps a tree walk going past paths it cannot read. A failed file visit is
 * logged and skipped, and a directory whose post-visit error is an access denial or a vanished
 * path is logged and continued. Any other post-visit outcome goes to the default SimpleFileVisitor
 * handling.
 */
package norterex;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;

class FileVisitorBase extends SimpleFileVisitor
{
	public final FileVisitResult logVisitFailure(Path file, IOException exc)
	{
		NioFileWatcher.log.warn(file + ": " + exc.getMessage());
		return FileVisitResult.CONTINUE;
	}

	/** Shortcut: continue, but log warning if the path is not accessible, or could not be traversed. */
	public final FileVisitResult handlePostVisitFailure(Path dir, IOException exc) throws IOException
	{
		if (exc instanceof AccessDeniedException || exc instanceof NoSuchFileException)
		{
			NioFileWatcher.log.warn(dir + ": " + exc.getMessage());
			return FileVisitResult.CONTINUE;
		}
		else
		{
			// With a null exc the default returns CONTINUE; any other exception is rethrown there
			// and ends the walk.
			return super.postVisitDirectory(dir, exc);
		}
	}

	@Override
	public FileVisitResult postVisitDirectory(Object dir, IOException exc) throws IOException
	{
		return handlePostVisitFailure((Path) dir, exc);
	}

	@Override
	public FileVisitResult visitFileFailed(Object file, IOException exc)
	{
		return logVisitFailure((Path) file, exc);
	}
}
