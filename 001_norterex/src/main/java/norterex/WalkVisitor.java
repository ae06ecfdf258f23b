package norterex;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Reads one directory level for {@link FileTreeWalker} (a walk of depth 1): pre-visits the
 * directory itself and sorts its children into subdirectories and entries, like the stream-based
 * walk does.
 */
class WalkVisitor implements FileVisitor<Path>
{
	final FileTreeWalker walker;
	final FileTreeVisitor visitor;
	final FileTask dir;
	final BooleanFlag skipRest;
	final ObjectHolder<@Nullable VisitResult> visitResult;
	final ObjectHolder<@Nullable IOException> visitorFailure;
	final List<Path> subdirs;
	final List<Path> entries;
	final List<FileVisitEntry> orderedEntries;

	/**
	 * The lists and holders are shared with the caller, which reads them after the walk.
	 */
	WalkVisitor(FileTreeWalker walker, FileTreeVisitor visitor, FileTask dir, BooleanFlag skipRest, ObjectHolder<@Nullable VisitResult> visitResult,
	            ObjectHolder<@Nullable IOException> visitorFailure, List<Path> subdirs, List<Path> entries, List<FileVisitEntry> orderedEntries)
	{
		this.walker = walker;
		this.visitor = visitor;
		this.dir = dir;
		this.skipRest = skipRest;
		this.visitResult = visitResult;
		this.visitorFailure = visitorFailure;
		this.subdirs = subdirs;
		this.entries = entries;
		this.orderedEntries = orderedEntries;
	}

	@Override
	public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attrs) throws IOException
	{
		// With a depth of 1 only the walked directory itself is pre-visited.
		final VisitResult result;
		try
		{
			result = visitor.preVisitDirectory(path, false, false);
		}
		catch (IOException e)
		{
			// Recorded so the caller can tell a visitor failure apart from a walk failure, then
			// rethrown to stop the walk.
			visitorFailure.swapValue(e);
			throw e;
		}
		// Stored for every result, including CONTINUE.
		visitResult.swapValue(result);
		if (result != VisitResult.CONTINUE)
		{
			// Makes the later visitFile calls return SKIP_SIBLINGS, so no child of this directory
			// is gathered.
			skipRest.setValue(true);
			return result.visitResult;
		}
		// Only a directory whose pre-visit continued is post-visited.
		dir.postProcess = true;
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
	{
		if (skipRest.getValue())
			return FileVisitResult.SKIP_SIBLINGS;

		// Links are not followed, so a symlink to a directory is an entry, never descended into.
		if (attrs.isDirectory())
		{
			// Only collected; with a depth of 1 the walk does not enter it.
			subdirs.add(file);
		}
		else
		{
			walker.pathGuard.onPathRemoved(file);
			entries.add(file);
			// orderedEntries keeps the listing order together with the attributes, while entries
			// keeps only the paths.
			orderedEntries.add(new FileVisitEntry(file, attrs));
		}
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException
	{
		// A failure of the walked directory itself is handled by the walker.
		if (file.equals(dir.path))
			throw exc;

		// An entry that cannot be read is still listed, with null attributes.
		if (exc instanceof AccessDeniedException)
		{
			// reported without attributes
			entries.add(file);
			orderedEntries.add(new FileVisitEntry(file, null));
		}
		else if (exc instanceof NoSuchFileException)
		{
			// The file vanished between listing and reading; it is logged and left out.
			FileTreeWalker.log.warn("No such file: " + exc.getMessage());
		}
		else
		{
			// Any other failure ends the walk.
			throw exc;
		}
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult postVisitDirectory(Path path, @Nullable IOException exc)
	{
		// An error while listing ends this directory, but the entries gathered so far are still
		// reported.
		if (exc != null)
			FileTreeWalker.log.warn(exc.getMessage(), exc);
		return FileVisitResult.CONTINUE;
	}
}
