package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks the working tree for one {@link StatusScanner2} run: matches each directory and file with
 * the Index tree, reports the statuses of the files found and keeps the ignore and attribute stacks
 * in step with the directory being walked. Index entries that the walk does not meet are collected
 * as deferred entries and reported after the walk.
 */
final class ScanVisitor implements FileTreeVisitor {

	private final StatusScanner2 scanner;
	/**
	 * The directory that is walked; paths are made relative to it.
	 */
	private final Path root;
	private final StatusScanContext scanContext;
	private final StatusVisitor visitor;
	private final DirectoryStack slots;
	private final boolean ignoreCase;
	private final ResultList results;
	private final Index wtRoot;
	private final ScannedNodeSet tracker;
	private final LookupResult lookupResult;
	/**
	 * Reused for a tracked file whose working-tree file is gone.
	 */
	private final IndexOnlyEntry stack;
	/**
	 * Whether the walked directory is the target of a symbolic link at startFile.
	 */
	private final boolean gitlinkScan;
	private final Path startFile;
	/**
	 * Reused for each file of the working tree.
	 */
	private final WorkTreeStatusEntry listener;
	private final List<StackEntry> tempStack;

	ScanVisitor(
		@NotNull StatusScanner2 scanner,
		@NotNull Path root,
		@NotNull StatusScanContext scanContext,
		@NotNull StatusVisitor visitor,
		@NotNull DirectoryStack slots,
		boolean ignoreCase,
		@NotNull ResultList results,
		@NotNull Index wtRoot,
		@NotNull ScannedNodeSet tracker,
		@NotNull LookupResult lookupResult,
		@NotNull IndexOnlyEntry stack,
		boolean gitlinkScan,
		@NotNull Path startFile,
		@NotNull WorkTreeStatusEntry listener,
		@NotNull List<StackEntry> tempStack
	) {
		this.scanner = scanner;
		this.root = root;
		this.scanContext = scanContext;
		this.visitor = visitor;
		this.slots = slots;
		this.ignoreCase = ignoreCase;
		this.results = results;
		this.wtRoot = wtRoot;
		this.tracker = tracker;
		this.lookupResult = lookupResult;
		this.stack = stack;
		this.gitlinkScan = gitlinkScan;
		this.startFile = startFile;
		this.listener = listener;
		this.tempStack = tempStack;
	}

	@Override
	public VisitResult preVisitDirectory(Path dir, boolean ignored, boolean attrsRetrievalFailed) throws IOException {
		if (visitor.isCancelled()) {
			scanContext.finished = true;
			return VisitResult.TERMINATE;
		}

		final FsPath path = toFsPath(dir);
		final boolean isRoot = path.isRoot();
		if (!isRoot && path.getName().equals(GitRepository.gitDirName.getName())) {
			return VisitResult.SKIP_SUBTREE;
		}

		final TreeFinder finder = scanContext.tree;
		final IndexTree tree;
		StatusFileNode fileEntry = null;
		if (isRoot) {
			tree = finder.resetCache();
		} else {
			final StackEntry parent = slots.peek();
			if (parent.entry != null) {
				tree = finder.findEntry(parent.entry, path, lookupResult);
				fileEntry = finder.find(parent.entry, path, results);
			} else {
				tree = null;
			}
			// Whatever the Index holds under this name is present in the working tree, so none of
			// it is reported as missing when the parent directory is left.
			if (tree != null) {
				parent.visited.add(tree);
			}
			parent.visited.addAll(results.results);
		}

		// An unreadable directory and a junction are not entered. A junction aborts the scan's
		// view of the working tree, which the refresh reports.
		if (ignored) {
			return VisitResult.SKIP_SUBTREE;
		}
		if (!isRoot && PathUtils.isReparsePoint(dir)) {
			scanContext.aborted = true;
			return VisitResult.SKIP_SUBTREE;
		}

		boolean slotScanned = false;
		if (fileEntry != null) {
			tracker.add(fileEntry, false);
			if (fileEntry.getType() == ItemKind.submodule) {
				if (wtRoot.hasDepthFor(path, true)) {
					scanner.sendSubmoduleStatus(path, fileEntry, !scanContext.cache.isScanned(path), scanContext, visitor);
					slotScanned = true;
				}
				// An active submodule is a repository of its own; only an inactive conflict one is
				// walked like a directory.
				if (scanner.isSubmoduleActive(fileEntry)) {
					return VisitResult.SKIP_SUBTREE;
				}
			} else if (wtRoot.hasDepthFor(path, true)) {
				// A tracked file replaced by a directory.
				final FileStat stat = new FileStat();
				stat.kind = FileKind.DIR;
				assignFile(dir, path, stat);
				try {
					scanner.sendFileStatusesWith(path, listener, fileEntry, null, scanContext, !scanContext.cache.isScanned(path), visitor);
				} catch (GitException e) {
					throw new IOException(e);
				}
			}
		}

		final ChangeType kind = wtRoot.getDepth(path, false);
		// Directories outside the requested ranges are entered only on the way to a range.
		if (!wtRoot.isCovered(path) && kind == null) {
			return VisitResult.SKIP_SUBTREE;
		}

		if (kind != null) {
			// A directory the Index does not know is checked against the ignore rules.
			final boolean go;
			try {
				go = scanner.shouldDescend(path, fileEntry, Collections.<IndexWorktreeStatusEntry>emptyList(), tree, kind, tree == null, slotScanned, scanContext, visitor);
			} catch (IOException e) {
				if (StatusScanner2.shouldIgnoreError(dir, e)) {
					return VisitResult.SKIP_SUBTREE;
				}
				throw e;
			}
			if (!go) {
				return VisitResult.SKIP_SUBTREE;
			}
		}

		if (tree != null) {
			tracker.add(tree, true);
		}
		slots.push(path, kind, dir, tree, true);
		scanContext.ignore.push(path, true);
		if (!isRoot) {
			scanContext.attributes.push(path, true);
		}
		return VisitResult.CONTINUE;
	}

	@Override
	public void finish(List fileVisits) {
		// The files of the directory follow one by one through visitFile, which matches each with
		// the Index; nothing is needed for the list as a whole.
	}

	@Override
	public WalkAction visitFile(Path file, @Nullable FileStat attrs) throws IOException {
		if (visitor.isCancelled()) {
			scanContext.finished = true;
			return WalkAction.TERMINATE;
		}

		final FsPath path = toFsPath(file);
		if (path.getName().equals(GitRepository.gitDirName.getName())) {
			return WalkAction.CONTINUE;
		}

		final StackEntry parent = slots.peek();
		final StatusFileNode entry;
		List<IndexWorktreeStatusEntry> related = null;
		if (parent.entry != null) {
			entry = scanContext.tree.find(parent.entry, path, results);
			parent.visited.addAll(results.results);
			// With names compared ignoring case, several Index entries may match the one file.
			if (results.results.size() > 1) {
				related = new ArrayList<IndexWorktreeStatusEntry>(results.results);
			}
		} else {
			entry = null;
		}

		if (!wtRoot.hasDepthFor(path, true)) {
			return WalkAction.CONTINUE;
		}

		final boolean adhocScan = !scanContext.cache.isScanned(path);
		if (entry != null) {
			tracker.add(entry, false);
			if (related != null) {
				for (IndexWorktreeStatusEntry other : related) {
					if (other != entry) {
						tracker.add((StatusFileNode) other, false);
					}
				}
			}
			if (entry.getType() == ItemKind.submodule) {
				// A file where a submodule is tracked.
				scanner.sendSubmoduleStatus(path, entry, adhocScan, scanContext, visitor);
				return WalkAction.CONTINUE;
			}
		}

		assignFile(file, path, attrs);
		try {
			scanner.sendFileStatusesWith(path, listener, entry, related, scanContext, adhocScan, visitor);
		} catch (GitException e) {
			throw new IOException(e);
		}
		return WalkAction.CONTINUE;
	}

	@Override
	public void postVisitDirectory(Path dir, boolean ignored) {
		final StackEntry entry = slots.pop(dir);
		if (!entry.path.isRoot()) {
			scanContext.attributes.pop(entry.path);
		}
		scanContext.ignore.pop(entry.path);

		// Index entries of this directory that the walk did not meet are gone from the working
		// tree; they are reported after the walk.
		final IndexTree tree = entry.entry;
		if (tree == null) {
			return;
		}
		tree.visit((file, subtree) -> {
			if (file != null && !entry.visited.contains(file)) {
				tempStack.add(new StackEntry(entry.path, tree, file.getFileInfo(), file, tree, false, false));
			}
			if (subtree != null && !entry.visited.contains(subtree)) {
				tempStack.add(new StackEntry(entry.path, tree, subtree.getTreeId(), null, subtree, true, false));
			}
			return true;
		});
	}

	/**
	 * Fills the reused working-tree entry for a file; a null stat marks a file that could not be
	 * read.
	 */
	private void assignFile(@NotNull Path file, @NotNull FsPath path, @Nullable FileStat stat) throws IOException {
		final Path location = gitlinkScan ? StatusScanner2.relocatePath(file, root, startFile) : file;
		listener.isIgnored = false;
		StatusScanner2.assignPath(location, stat, listener);
		listener.path = path;
	}

	@NotNull
	private FsPath toFsPath(@NotNull Path path) {
		if (Objects.equals(path, root)) {
			return FsPath.ROOT;
		}
		final String relative = FileTreeWalker.toPathString(root.relativize(path), scanner.eolConversion).replace(File.separatorChar, '/');
		return FsPath.parse(relative);
	}
}
