/*
 * Keeps an explicit stack of FileTask entries instead of recursing, and each task reaches the head
 * of the stack twice. On the first pass it lists the directory, reports its files in name order
 * and pushes its subdirectories. On the second pass it calls postVisitDirectory if postProcess was
 * set, then removes the task. Every reported file gets the same FileStat object, which is
 * overwritten for the next file. Directories that cannot be read are reported through
 * preVisitDirectory and postVisitDirectory with the inaccessible flag set, and the walk goes on.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks a directory tree depth-first and reports directories and file stats to a {@link FileTreeVisitor}.
 * On Windows every directory level is read with {@link Files#walkFileTree}, elsewhere with {@link Files#newDirectoryStream}.
 */
class FileTreeWalker
{
	/**
	 * Chooses how a symlink's size is counted: when true, as UTF-8 bytes of the target string,
	 * otherwise in chars. For a target "é" that gives 2 or 1.
	 */
	private static final boolean symlinkSizeFromRawBytes = SystemProperties.getBoolean("status.evaluateSymlinkSizeFromRawBytes", false);
	static final Logger2 log = Log.getLogger("norterex.status.scanner");
	/**
	 * Read only by the public constructor, and effective only on macOS.
	 */
	private static final BooleanProperty propertyProvider = new IgnoreMacOsFileSystemExceptionOption();
	/**
	 * Normally reused and updated.
	 */
	private final FileStat entryBuffer = new FileStat();
	/**
	 * Passed to toPathString for symlink targets: TRUE NFC-normalizes them, while null or false
	 * leaves them as they are.
	 */
	private final Boolean nativeSeparators;
	/**
	 * When true, any FileSystemException while opening a directory marks it inaccessible instead
	 * of ending the walk.
	 */
	private final boolean ignoreAccessErrors;
	private final boolean windows;
	/**
	 * Told about each directory before it is opened, and (in the stream walk) about each
	 * non-directory child.
	 */
	final PathListener pathGuard;
	// /////
	public FileTreeWalker(Boolean nativeSeparators)
	{
		// Access errors are ignored only on macOS with the option enabled. The platform decides
		// the walk strategy, and no path guard is used.
		this(nativeSeparators, propertyProvider.getValueSynchronized() && Platform2.isMacOs(), Platform2.isWindows(), PathListener.NO_OP);
	}
	// /////
	FileTreeWalker(Boolean nativeSeparators, boolean ignoreAccessErrors, boolean windows, PathListener pathGuard)
	{
		this.nativeSeparators = nativeSeparators;
		this.ignoreAccessErrors = ignoreAccessErrors;
		this.windows = windows;
		this.pathGuard = pathGuard;
	}
	/**
	 * @param path    Start directory
	 * @param visitor receives the directories and files below the start directory
	 */
	public void walk(@NotNull Path path, @NotNull FileTreeVisitor visitor) throws IOException
	{
		if (windows)
			walkWithFileTree(path, visitor);
		else
			walkWithStreams(path, visitor);
	}
	private void walkWithFileTree(@NotNull Path path, @NotNull FileTreeVisitor visitor) throws IOException
	{
		final LinkedList<FileTask> dirStack = new LinkedList<>();
		// The start directory is the only element here, so add and push place it the same way.
		dirStack.add(new FileTask(path));

		while (!dirStack.isEmpty())
		{
			final FileTask subdir = dirStack.getFirst();
			// A second visit means every subdirectory pushed in front of this task has already
			// been walked and removed.
			if (subdir.processed)
			{
				if (subdir.postProcess)
					visitor.postVisitDirectory(subdir.path, false);
				dirStack.remove();
			}
			else
			{
				// The task is marked before listing so that, if listing throws and the error is
				// handled, the next iteration simply removes it.
				subdir.processed = true;

				final ArrayList<Path> subdirs = new ArrayList<>();
				final ArrayList<Path> entries = new ArrayList<>();
				final List<FileVisitEntry> orderedEntries = new ArrayList<>();
				// Shared with WalkVisitor. cancelledResult holds the visitor's result for this
				// directory. cancellationCause holds an IOException thrown by the visitor itself,
				// so the catch blocks can tell it apart from a listing failure.
				final BooleanFlag skipRest = new BooleanFlag(false);
				final ObjectHolder<@Nullable VisitResult> cancelledResult = new ObjectHolder<>();
				final ObjectHolder<@Nullable IOException> cancellationCause = new ObjectHolder<>();

				try
				{
					pathGuard.onPathAdded(subdir.path);
					// depth 1: only the direct children are collected by the visitor
					Files.walkFileTree(subdir.path, Collections.emptySet(), 1, new WalkVisitor(this, visitor, subdir, skipRest, cancelledResult, cancellationCause, subdirs, entries, orderedEntries));

					// these two do not depend on each other
					sortByName(entries);
					sortByName(subdirs);
					sortEntries(orderedEntries);

					final VisitResult visitResult = cancelledResult.getValue();
					// CONTINUE reports the listing and TERMINATE ends the walk. Any other value,
					// including null, skips finish, yet files are still visited and subdirectories
					// pushed.
					if (visitResult == VisitResult.CONTINUE)
						visitor.finish(entries);
					else if (visitResult == VisitResult.TERMINATE)
						return;

					for (FileVisitEntry visitEntry : orderedEntries)
					{
						// readEntry returns null for entries that have no attributes.
						final FileStat stat = readEntry(visitEntry.path, visitEntry.attributes, nativeSeparators, entryBuffer);
						try
						{
							if (visitor.visitFile(visitEntry.path, stat) == WalkAction.TERMINATE)
								return;
						}
						catch (IOException e)
						{
							// Recording the error means an AccessDeniedException thrown from
							// visitFile is rethrown below rather than taken as an unreadable
							// directory.
							cancellationCause.swapValue(e);
							throw e;
						}
					}

					// Pushing in reverse leaves the first name on top: with subdirs [a, b], b is
					// pushed then a, so a is walked first.
					for (Path dir : CollectionUtils.reversedCopy(subdirs))
						dirStack.push(new FileTask(dir));
				}
				catch (AccessDeniedException e)
				{
					// A null cause means the failure came from listing, not from the visitor.
					final IOException cause = cancellationCause.getValue();
					if (cause == null)
						handleAccessDenied(visitor, subdir);
					else
						throw cause;
				}
				catch (NoSuchFileException e)
				{
					final IOException cause = cancellationCause.getValue();
					if (cause == null)
						log.warn("No such file: " + e.getMessage());
					else
						throw cause;
				}
				catch (FileSystemException e)
				{
					// Any other file system error is tolerated only when ignoreAccessErrors is
					// set.
					if (ignoreAccessErrors)
						handleAccessDenied(visitor, subdir);
					else
					{
						throw e;
					}
				}
			}
		}
	}

	/**
	 * Uses the same two-pass stack as walkWithFileTree, but calls preVisitDirectory itself and
	 * reads each child's attributes with a separate call.
	 */
	private void walkWithStreams(@NotNull Path path, @NotNull FileTreeVisitor visitor) throws IOException
	{
		final LinkedList<FileTask> dirStack = new LinkedList<>();
		dirStack.add(new FileTask(path));

		while (!dirStack.isEmpty())
		{
			final FileTask subdir = dirStack.getFirst();
			if (subdir.processed)
			{
				if (subdir.postProcess)
					visitor.postVisitDirectory(subdir.path, false);
				dirStack.remove();
			}
			else
			{
				subdir.processed = true;

				final List<Path> subdirs = new ArrayList<>();
				final List<FileVisitEntry> entries = new ArrayList<>();

				final DirectoryStream<Path> partialStream;
				try
				{
					pathGuard.onPathAdded(subdir.path);
					// The stream is opened before preVisitDirectory, so a directory that cannot be
					// opened gets only the inaccessible pre and post calls.
					partialStream = Files.newDirectoryStream(subdir.path);
				}
				catch (AccessDeniedException e)
				{
					handleAccessDenied(visitor, subdir);
					// The task is already marked processed and postProcess is still false, so the
					// next iteration drops it without a postVisitDirectory call.
					continue;
				}
				catch (NoSuchFileException e)
				{
					log.warn("No such file: " + e.getMessage());
					continue;
				}
				catch (FileSystemException e)
				{
					if (ignoreAccessErrors)
					{
						handleAccessDenied(visitor, subdir);
						continue;
					}
					else if (Platform2.isMacOs())
					{
						// on macOS, failing paths related to the user's home directory are treated as not accessible
						final Path home = Path.of(System.getProperty("user.home"));
						if (FileUtils2.isAncestorOrSelf(Path.of(e.getFile()), home))
						{
							handleAccessDenied(visitor, subdir);
							continue;
						}
					}
					throw e;
				}

				try
				{
					final VisitResult visitResult = visitor.preVisitDirectory(subdir.path, false, false);
					if (visitResult == VisitResult.TERMINATE)
						return;
					else if (visitResult == VisitResult.SKIP_SUBTREE)
						continue;
					Assertions.assertTrue(visitResult == VisitResult.CONTINUE);
					// Only a directory whose pre-visit returned CONTINUE gets a postVisitDirectory
					// call on its second pass.
					subdir.postProcess = true;

					try
					{
						for (Path sub : partialStream)
						{
							try
							{
								// NOFOLLOW_LINKS reports a link to a directory as a link, so it is
								// listed as an entry and never descended into.
								final BasicFileAttributes attrs = Files.readAttributes(sub, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
								if (attrs.isDirectory())
								{
									Assertions.assertTrue(!sub.equals(subdir.path));
									// Paths that are directories are not passed to onPathRemoved.
									subdirs.add(sub);
								}
								else
								{
									pathGuard.onPathRemoved(sub);
									// Files, links and other non-directories go to the listing
									// that is reported.
									entries.add(new FileVisitEntry(sub, attrs));
								}
							}
							catch (AccessDeniedException e)
							{
								// reported without attributes
								entries.add(new FileVisitEntry(sub, null));
							}
							catch (NoSuchFileException e)
							{
								// A child that disappears between listing and stat is dropped from
								// both lists.
								log.warn("No such file: " + e.getMessage());
							}
						}
					}
					catch (DirectoryIteratorException e)
					{
						// An error while iterating ends the listing early; children read before it
						// are still reported.
						log.warn(e.getMessage(), e);
					}
				}
				finally
				{
					// Runs on every exit, including the TERMINATE return.
					partialStream.close();
				}

				sortByName(subdirs);
				sortEntries(entries);

				// The list includes entries without attributes.
				final List<Path> content = entries.stream().map(entry -> entry.path).collect(Collectors.toList());
				visitor.finish(content);

				for (FileVisitEntry entry : entries)
				{
					// An entry whose attributes could not be read reaches visitFile with a null
					// stat.
					final FileStat stat = readEntry(entry.path, entry.attributes, nativeSeparators, entryBuffer);
					if (visitor.visitFile(entry.path, stat) == WalkAction.TERMINATE)
						return;
				}
				for (Path dir : CollectionUtils.reversedCopy(subdirs))
					dirStack.push(new FileTask(dir));
			}
		}
	}
	/**
	 * Reports a directory that could not be read.
	 */
	private static void handleAccessDenied(@NotNull FileTreeVisitor visitor, FileTask dir) throws IOException
	{
		// The second argument flags the directory as inaccessible; the post call happens only if
		// the visitor chose CONTINUE.
		if (visitor.preVisitDirectory(dir.path, true, false) == VisitResult.CONTINUE)
			visitor.postVisitDirectory(dir.path, true);
	}
	private static boolean isReparsePoint(Path path, BasicFileAttributes attributes) throws IOException
	{
		if (Platform2.isWindows() && attributes.isOther())
		{
			final Object dosAttributes = Files.getAttribute(path, "dos:attributes", LinkOption.NOFOLLOW_LINKS);
			// 0x400: FILE_ATTRIBUTE_REPARSE_POINT
			return dosAttributes instanceof Integer && (((Integer) dosAttributes) & 0x400) == 1024;
		}
		return false;
	}
	@Nullable
	private static FileStat readEntry(@NotNull Path file, @Nullable BasicFileAttributes attrs, @Nullable Boolean nativeSeparators, @NotNull FileStat buffer) throws IOException
	{
		// Entries whose attributes could not be read have no stat.
		if (attrs == null)
			return null;
		buffer.modifiedTime = attrs.lastModifiedTime().to(TimeUnit.NANOSECONDS);
		final boolean isSymbolicLink = attrs.isSymbolicLink();
		if (isSymbolicLink)
		{
			// The stored target and its size use the same string that toPathString returns,
			// normalized or not.
			final String linkTarget = toPathString(Files.readSymbolicLink(file), nativeSeparators);
			buffer.kind = FileKind.SYMLINK;
			// For symlinks the size field holds the target length.
			if (symlinkSizeFromRawBytes)
				buffer.size = linkTarget.getBytes(StandardCharsets.UTF_8).length;
			else
				buffer.size = linkTarget.length();
			buffer.linkTarget = linkTarget;
		}
		else
		{
			buffer.kind = FileKind.FILE;
			buffer.size = attrs.size();
			// Cleared because the buffer may still hold the target of a previous symlink.
			buffer.linkTarget = null;
		}

		boolean executable = false;
		long ctime = 0L;
		// Windows stores the creation time in place of the change time and never marks a file
		// executable. Elsewhere the executable flag comes from the owner-execute bit, and symlinks
		// skip the permission read and stay non-executable.
		if (Platform2.isWindows())
		{
			// Windows: the creation time is used instead
			ctime = attrs.creationTime().to(TimeUnit.NANOSECONDS);
		}
		else
		{
			try
			{
				final Set<PosixFilePermission> permissions = !isSymbolicLink ? Files.getPosixFilePermissions(file) : null;
				final boolean ownerExecute = permissions != null && permissions.contains(PosixFilePermission.OWNER_EXECUTE);
				executable = ownerExecute;
				ctime = FileTimes.getChangeTimeNanos(file);
			}
			catch (NoSuchFileException ioe)
			{
				// For a file that vanished, executable stays false and the change time stays 0.
				log.warn("No such file: " + ioe.getMessage());
			}
		}
		// Every field is written on each call, so no values from the previous entry remain.
		buffer.executable = executable;
		buffer.changedTime = ctime;

		return buffer;
	}
	private static void sortEntries(List<FileVisitEntry> entries)
	{
		// Sorting only happens in non-release builds; release builds keep the order the directory
		// listing returns. The comparison is plain String order, so "B" sorts before "a".
		if (!DebugFlags.isRelease())
			entries.sort(Comparator.comparing(entry -> entry.path.getFileName().toString()));
	}
	public static void sortByName(List<Path> paths)
	{
		// Uses the same non-release-only, case-sensitive name order as sortEntries.
		if (!DebugFlags.isRelease())
			paths.sort(Comparator.comparing(path -> path.getFileName().toString()));
	}
	/**
	 * Returns the path's string, NFC-normalized if {@code nativeSeparators} is {@code true}.
	 */
	public static String toPathString(Path path, Boolean nativeSeparators)
	{
		LogHelper.reset();
		String pathString = path.toString();
		// A null flag leaves the string as it is, the same as false.
		if (Boolean.TRUE.equals(nativeSeparators))
			pathString = TextNormalizer.normalizeNfc(pathString);
		return pathString;
	}
	/**
	 * Tells whether an error reading the given directory can be ignored on this platform.
	 */
	public static boolean isIgnorableError(Path dir, IOException io)
	{
		// Windows ignores only access denied on "System Volume Information", in any case. macOS
		// ignores any file system error on ".Trash". A path with no file name, such as a root, is
		// never ignorable.
		if (Platform2.isWindows())
		{
			final Path fileName = dir.getFileName();
			return fileName != null && fileName.toString().toLowerCase(Locale.ROOT).equals("system volume information") && io instanceof AccessDeniedException;
		}
		else if (Platform2.isMacOs())
		{
			final Path fileName = dir.getFileName();
			return fileName != null && fileName.toString().toLowerCase().equals(".trash") && io instanceof FileSystemException;
		}
		return false;
	}
}
