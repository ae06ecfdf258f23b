package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// ***************************************************************************
//
//   Classes      : DirTree
//
//   Description  : File system tree cache.
//
// ***************************************************************************

/**
 * Cache of directory (and file) hierarchy.
 *
 * <p>
 * The tree supports detection of removed or added files during update.
 * </p>
 *
 * <p>
 * {@code DirTree} maintains pending tree and synchronizes it with the current tree. It tracks directory revisions
 * (refs) and file entries.
 * </p>
 *
 * @see DirTreeView
 * @see DirTreeUpdateFilter
 * @see DirTreeListener
 *
 */
public class DirTree
{
	private static final Logger2 log = Log.getLogger("norterex.dirtree");

	/**
	 * Read once when the class loads; changing the flag later has no effect on this class.
	 */
	private static final boolean assertionsEnabled = DebugFlags.isExpensiveCheckEnabled();
	/**
	 * Defaults to on for developers. When on, an inconsistency throws BugException instead of
	 * logging a warning and repairing it.
	 */
	private static boolean extraAssertions = SystemProperties.getBoolean("debug.dirTree.extraAssertions", DebugFlags.isDeveloper());

	/**
	 * Single-entry cache for getNode, for repeated calls on the same directory such as several
	 * addFile calls in a row.
	 */
	private FsPath cachedPath;
	private DirTreeNode cachedNode;

	/**
	 * Root node.
	 */
	@Nullable
	private DirTreeNode root;

	/**
	 * Set during visit so that any mutating or lookup call made from a visitor fails its
	 * assertion.
	 */
	private boolean visiting;

	/**
	 * Base path of the update in progress, or null if no update is in progress.
	 */
	@Nullable
	private FsPath updateBase;

	static
	{
		if (extraAssertions)
			log.info("Extra assertions enabled.");
	}

	/**
	 * Returns the file list of the tree ({@code tree}).
	 */
	public static List listFiles(@NotNull DirTree tree)
	{
		List files = new ArrayList();

		tree.visit(FsPath.ROOT, WalkOrder.preOrder, (parents, parent2, relativeParent2, entries, children, order) ->
		{
			files.addAll(entries);
			return WalkResult.continu;
		});

		return files;
	}

	/**
	 * Creates a {@code DirTree} from a view.
	 *
	 * @param view View to import.
	 */
	public static DirTree fromView(@NotNull DirTreeView view)
	{
		DirTree result = new DirTree();
		// The snapshot is shared, not copied. The first mutation replaces the root with a mutable
		// copy, so the view itself stays unchanged.
		result.root = view.getSnapshot();
		return result;
	}

	static boolean isExtraAssertions()
	{
		return extraAssertions;
	}

	/**
	 * Sets the committed sub-root entry.
	 *
	 * @param revision Revision entry representing the directory.
	 */
	public void setSubRoot(@NotNull DirEntry revision)
	{
		Assertions.assertTrue(!visiting);
		Assertions.assertTrue(updateBase == null);

		MutableDirNode dirNode = getNode(revision.getPath2());
		dirNode.setSubRoot(revision, false);
	}

	/**
	 * Sets the pending sub-root entry for update.
	 *
	 * @param revision Revision entry.
	 */
	public void setPendingSubRoot(@NotNull DirEntry revision)
	{
		Assertions.assertTrue(!visiting);
		Assertions.assertTrue(updateBase != null);
		// Pending changes must lie at or below the update base, because update merges only that
		// subtree.
		Assertions.assertTrue(updateBase.isUnderOrSame(revision.getPath2()));

		MutableDirNode dirNode = getNode(revision.getPath2());
		dirNode.setSubRoot(revision, true);
		markPending(dirNode);
	}

	/**
	 * Returns a sub-root entry by path.
	 *
	 * @param dir Directory path.
	 * @param pending If true, pending entry is returned.
	 */
	@Nullable
	public DirEntry getSubRoot(@NotNull FsPath dir, boolean pending)
	{
		Assertions.assertTrue(!visiting);
		Assertions.assertTrue(updateBase != null);
		Assertions.assertTrue(updateBase.isUnderOrSame(dir));

		return getNode(dir).getSubRootFor(pending);
	}

	/**
	 * Removes a directory from cache.
	 *
	 * @param dir Directory path to remove.
	 */
	public boolean removeChild(@NotNull FsPath dir)
	{
		Assertions.assertTrue(!visiting);
		Assertions.assertTrue(updateBase != null);
		Assertions.assertTrue(updateBase.isUnderOrSame(dir));

		// Unless it lies above the update base, the parent is marked pending even when no child of
		// that name existed.
		MutableDirNode dirNode = getNode(dir.requireParent());
		boolean b = dirNode.removeChild(dir.getName());
		if (!dir.equals(updateBase))
			markPending(dirNode);
		return b;
	}

	/**
	 * Adds a file entry.
	 *
	 * @param file File entry to add.
	 */
	public void addFile(@NotNull DirTreeFileEntry file)
	{
		Assertions.assertTrue(!visiting);
		Assertions.assertTrue(updateBase != null);
		Assertions.assertTrue(updateBase.isUnderOrSame(file.getPath2()));

		MutableDirNode dirNode = getNode(file.getPath2().requireParent());
		dirNode.addFile(file, true);
		markPending(dirNode);
	}

	/**
	 * Returns a file entry by path.
	 *
	 * @param file File path.
	 * @param pending If true, pending entry is returned.
	 */
	@Nullable
	public DirTreeFileEntry getFile(@NotNull FsPath file, boolean pending)
	{
		Assertions.assertTrue(!visiting);
		Assertions.assertTrue(updateBase != null);
		Assertions.assertTrue(updateBase.isUnderOrSame(file));

		MutableDirNode dirNode = getNode(file.requireParent());
		return dirNode.findFile(file.getName(), pending);
	}

	/**
	 * Finds a sub-root by path.
	 *
	 * @param dir Directory path.
	 */
	@Nullable
	public DirEntry findSubRoot(@NotNull FsPath dir)
	{
		Assertions.assertTrue(!visiting);
		Assertions.assertTrue(updateBase == null);
		// findNode may create an empty mutable root when the tree has none; it never creates nodes
		// below the root.
		DirTreeNode dirNode = findNode(dir);
		return (dirNode != null) ? dirNode.getRevision() : null;
	}

	/**
	 * Finds a file entry by path.
	 *
	 * @param file File path.
	 */
	@Nullable
	public DirTreeFileEntry findFile(@NotNull FsPath file)
	{
		Assertions.assertTrue(!visiting);
		Assertions.assertTrue(updateBase == null);
		DirTreeNode dirNode = findNode(file.requireParent());

		return (dirNode != null) ? dirNode.findEntry(file.getName()) : null;
	}

	/**
	 * Replaces a file entry.
	 *
	 * @param oldFile Old entry.
	 * @param newFile New entry.
	 */
	public boolean replaceFile(@NotNull DirTreeFileEntry oldFile, @NotNull DirTreeFileEntry newFile)
	{
		Assertions.assertTrue(!visiting);
		Assertions.assertTrue(updateBase == null);
		// getNode turns the parent into a mutable node, even if no replacement then happens.
		MutableDirNode dirNode = getNode(oldFile.getPath2().requireParent());
		return dirNode.replaceFile(oldFile, newFile);
	}

	/**
	 * Sets the update base path for subsequent update.
	 */
	public void setUpdateBase(@NotNull FsPath subRoot)
	{
		Assertions.assertTrue(updateBase == null);

		updateBase = subRoot;
	}

	/**
	 * Updates tree by {@code subTree}.
	 *
	 * <p>
	 * Committed files within the filter's ranges are replaced by the pending files added via
	 * {@link #addFile(DirTreeFileEntry)}.
	 * </p>
	 *
	 * @param subTree update base path
	 * @param repoFilter ranges to update
	 * @param events update events
	 */
	public void update(@NotNull FsPath subTree, @NotNull DirTreeUpdateFilter repoFilter, @NotNull DirTreeListener events)
	{
		Assertions.assertTrue(Objects.equals(subTree, updateBase));

		// Ensure node for sub-tree.
		MutableDirNode subRoot = ensureDirNode(subTree);
		// Pending marks above the base stop at the base (see markPending), so updating this
		// subtree clears every mark that was set.
		subRoot.update(repoFilter, events);

		if (extraAssertions)
			subRoot.checkClean();

		// Reset only after a successful update. If the update throws, the tree stays in update
		// mode.
		updateBase = null;
	}

	/**
	 * Visit tree by path ({@code repoPath}).
	 *
	 * @param repoPath path to visit
	 * @param orderMode walk order (pre order, post order)
	 * @param visitVerdict visitor called for the walked nodes
	 */
	public void visit(@NotNull FsPath repoPath, @NotNull WalkOrder orderMode, @NotNull TreeWalker visitVerdict)
	{
		Assertions.assertTrue(updateBase == null, "inUpdateBase == null");

		if (root == null)
			return;

		Assertions.assertTrue(!visiting);
		visiting = true;
		try
		{
			root.walk(repoPath, visitVerdict, null, new TreeNodeIterable(), orderMode);
		}
		finally
		{
			visiting = false;
		}
	}

	public DirTreeView viewCommitted()
	{
		return createView(true, false);
	}

	public DirTreeView viewPending()
	{
		// Passes false for committedOnly so that nodes that have only a pending revision can still
		// be snapshotted.
		return createView(false, true);
	}

	public boolean hasPending()
	{
		if (root instanceof MutableDirNode)
			return ((MutableDirNode)root).getPending();

		if (root instanceof PopulatedTreeNode)
			return false;

		if (root == null)
			return false;

		throw new BugException();
	}

	@NotNull
	DirTreeView createView(boolean committedOnly, boolean includePending)
	{
		if (assertionsEnabled)
		{
			if (root != null)
				root.verifySorted();
		}

		DirTreeView view;

		if (root instanceof MutableDirNode)
			view = new DirTreeView(((MutableDirNode)root).snapshot(committedOnly, includePending));
		else if (root instanceof PopulatedTreeNode)
			view = new DirTreeView((PopulatedTreeNode)root);
		else if (root == null)
			view = new DirTreeView((PopulatedTreeNode)null);
		else
			throw new BugException();

		return view;
	}

	private void markPending(MutableDirNode dirNode)
	{
		// Stops at a node that is already marked, since its ancestors up to the base were marked
		// with it.
		if (dirNode.getPending())
			return;

		dirNode.setPending(true);

		FsPath path = dirNode.getPath();
		// Propagation stops at the update base; nodes above it are never marked pending.
		if (path.equals(updateBase))
			return;

		FsPath parent = path.getParent();
		if (parent == null)
			return;

		markPending(ensureDirNode(parent));
	}

	@Nullable
	private DirTreeNode findNode(@NotNull FsPath dir)
	{
		if (dir.isRoot())
		{
			if (root == null)
				root = MutableDirNode.createRoot();

			return root;
		}

		DirTreeNode parent = findNode(dir.requireParent());
		if (parent == null)
			return null;

		DirTreeNode node = parent.findChild(dir.getName());
		return node;
	}

	/**
	 * Gets or creates mutable node.
	 */
	@NotNull
	private MutableDirNode getNode(@NotNull FsPath subTree)
	{
		// The cached node is rejected once it is detached, so a node removed by update is not
		// handed out again.
		if (cachedNode instanceof MutableDirNode && subTree.equals(cachedPath) && !((MutableDirNode)cachedNode).isDetached())
			return (MutableDirNode)cachedNode;

		MutableDirNode node = ensureDirNode(subTree);

		cachedPath = subTree;
		cachedNode = node;

		return node;
	}

	/**
	 * Ensures mutable node exists at path.
	 */
	@NotNull
	private MutableDirNode ensureDirNode(@NotNull FsPath path)
	{
		if (path.isRoot())
		{
			if (root instanceof MutableDirNode)
				return (MutableDirNode)root;

			if (root instanceof PopulatedTreeNode)
			{
				MutableDirNode node = MutableDirNode.fromSnapshot((PopulatedTreeNode)root);
				root = node;
				return node;
			}

			if (root == null)
			{
				MutableDirNode node = MutableDirNode.createRoot();
				root = node;
				return node;
			}

			throw new BugException();
		}

		FsPath parent = path.requireParent();
		// Creates or converts every ancestor on the way down, so the whole path becomes mutable.
		return ensureDirNode(parent).ensureChild(path);
	}
}
