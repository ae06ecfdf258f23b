package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable view over a directory tree snapshot.
 *
 * <p>
 * {@link DirTree} produces {@code DirTreeView} to provide a consistent read-only snapshot of either
 * committed state or pending state.
 * </p>
 *
 */
public class DirTreeView
{
	private final PopulatedTreeNode snapshot;

	/**
	 * Creates an empty view.
	 */
	public static DirTreeView empty()
	{
		// A null snapshot means an empty tree. getSubRoot then returns null and visit does
		// nothing.
		return new DirTreeView((PopulatedTreeNode)null);
	}

	/**
	 * Creates a view from the specified snapshot.
	 *
	 * @param snapshot Tree snapshot.
	 */
	public DirTreeView(@Nullable PopulatedTreeNode snapshot)
	{
		this.snapshot = snapshot;
	}

	/**
	 * Gets the subroot directory entry for the specified directory.
	 *
	 * @param path Path of directory.
	 * @return Directory entry or null if not found.
	 */
	@Nullable
	public DirEntry getSubRoot(FsPath path)
	{
		PopulatedTreeNode n = findSnapshot(path);
		return (n != null) ? n.getRevision() : null;
	}

	/**
	 * Visits directory by path ({@code directory}).
	 *
	 * @param directory Directory path.
	 * @param orderMode Walk order (pre order, post order).
	 * @param visitVerdict Visitor called for the walked nodes.
	 */
	public void visit(@NotNull FsPath directory, @NotNull WalkOrder orderMode, @NotNull TreeWalker visitVerdict)
	{
		if (snapshot == null)
			return;

		// Walking a snapshot needs no visiting guard, because a snapshot cannot be mutated during
		// the walk.
		snapshot.walk(directory, visitVerdict, null, new TreeNodeIterable(), orderMode);
	}

	@Nullable
	PopulatedTreeNode getSnapshot()
	{
		return snapshot;
	}

	@Nullable
	private PopulatedTreeNode findSnapshot(FsPath path)
	{
		if (path.isRoot())
			return snapshot;

		// Resolves from the root down, one path segment per level. A missing ancestor yields null.
		PopulatedTreeNode parent = findSnapshot(path.requireParent());
		if (parent == null)
			return null;

		return (PopulatedTreeNode)parent.findChild(path.getName());
	}
}
