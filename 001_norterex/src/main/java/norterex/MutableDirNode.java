package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Directory tree mutable directory node implementation.
 *
 */
final class MutableDirNode extends DirTreeNode
{
	/**
	 * Shares the "norterex.dirtree" category with DirTree, so warnings from both classes land in
	 * one log.
	 */
	private static final Logger2 log = Log.getLogger("norterex.dirtree");

	/**
	 * Child directory nodes.
	 */
	@Nullable
	private List children;

	/**
	 * Files (committed).
	 */
	@Nullable
	private List files;

	/**
	 * Files (pending). Files under this node for current update.
	 */
	@Nullable
	private List pendingFiles;

	/**
	 * Directory revision (committed).
	 */
	@Nullable
	private DirEntry subRoot;

	/**
	 * Directory revision (pending).
	 */
	@Nullable
	private DirEntry pendingSubRoot;

	/**
	 * True if the sub-tree is modified for current update.
	 */
	private boolean pending;

	/**
	 * True once this node has been removed from the tree.
	 */
	private boolean detached;

	/**
	 * Creates a new root node.
	 */
	public static MutableDirNode createRoot()
	{
		return new MutableDirNode(FsPath.ROOT);
	}

	/**
	 * Creates a mutable node initialized from a snapshot.
	 */
	public static MutableDirNode fromSnapshot(PopulatedTreeNode source)
	{
		// Both lists are copied, so later mutation of this node never changes the snapshot it came
		// from; null lists stay null rather than becoming empty.
		List children = source.getChildren();
		List files = source.getEntries();

		MutableDirNode node = new MutableDirNode(source.getPath());
		node.children = (children != null) ? new ArrayList(children) : null;
		node.files = (files != null) ? new ArrayList(files) : null;
		// Only the committed revision is taken over. The new node starts with no pending state and
		// is not marked pending.
		node.subRoot = source.getRevision();
		return node;
	}

	private MutableDirNode(FsPath path)
	{
		super(path);
	}

	@Override
	@Nullable
	protected DirEntry getRevision()
	{
		return subRoot;
	}

	@Override
	@Nullable
	protected List getEntries()
	{
		return files;
	}

	@Override
	protected List getChildren()
	{
		return children;
	}

	public boolean getPending()
	{
		return pending;
	}

	public void setPending(boolean value)
	{
		pending = value;
	}

	public boolean isDetached()
	{
		return detached;
	}

	@Nullable
	public DirEntry getSubRootFor(boolean pending)
	{
		return pending ? pendingSubRoot : subRoot;
	}

	/**
	 * Finds a file by name.
	 *
	 * <p>
	 * Directory (subRoot) entries are not searched here.
	 * </p>
	 *
	 * @param name File name (not a full path).
	 * @param pending If true, the pending collection is searched.
	 * @return Matching entry, or null.
	 */
	@Nullable
	public DirTreeFileEntry findFile(@NotNull String name, boolean pending)
	{
		// A node that never received an entry keeps a null list, so null here means "no files"
		// rather than an error.
		List list = pending ? pendingFiles : files;
		if (list == null)
			return null;

		for (Object o : list)
		{
			DirTreeFileEntry e = (DirTreeFileEntry)o;
			if (e.getPath2().getName().equals(name))
				return e;
		}
		return null;
	}

	/**
	 * Sets the directory revision for this node.
	 *
	 * @param subRoot Directory metadata.
	 * @param pending If true, stored as pending.
	 */
	public void setSubRoot(DirEntry subRoot, boolean pending)
	{
		Assertions.assertTrue(!detached);
		// The entry must describe this exact directory. An entry for a child or parent path trips
		// the assertion.
		Assertions.assertTrue(Objects.equals(subRoot.getPath2(), getPath()));
		if (pending)
			pendingSubRoot = subRoot;
		else
			this.subRoot = subRoot;
	}

	/**
	 * Adds a file entry.
	 *
	 * @param file Entry to add.
	 * @param pending If true, added as pending.
	 */
	public void addFile(DirTreeFileEntry file, boolean pending)
	{
		Assertions.assertTrue(!detached);
		// Only direct children of this directory are accepted; deeper paths must be routed to
		// their own node first.
		Assertions.assertTrue(Objects.equals(file.getPath2().requireParent(), getPath()));

		if (pending)
		{
			// The pending list is sized after the committed list, because an update usually
			// re-adds about as many files as were committed.
			if (pendingFiles == null)
				pendingFiles = new ArrayList((files != null) ? files.size() : 10);

			// Pending files are appended unsorted and may repeat. Order is restored once, when
			// update merges them into the committed list.
			pendingFiles.add(file);
		}
		else
		{
			if (files == null)
				files = new ArrayList(10);

			// Committed files stay sorted by itemOrder, so each direct add inserts in place
			// instead of re-sorting the whole list.
			CollectionUtils.insertSorted(files, file, itemOrder, false);
		}
	}

	/**
	 * Replaces a file entry.
	 *
	 * @param oldFile Entry to replace.
	 * @param newFile Replacement entry.
	 * @return True if replaced, otherwise false.
	 */
	public boolean replaceFile(DirTreeFileEntry oldFile, DirTreeFileEntry newFile)
	{
		Assertions.assertTrue(!detached);

		if (files == null || files.isEmpty())
			return false;

		// Matching uses equals of the entry, not its name. The replacement keeps the old slot, so
		// sort order holds only if newFile sorts like oldFile.
		int i = files.indexOf(oldFile);
		if (i < 0)
			return false;

		files.set(i, newFile);
		return true;
	}

	/**
	 * Removes a child node by name.
	 *
	 * @param name Child name (not a full path).
	 * @return True if removed, otherwise false.
	 */
	public boolean removeChild(@NotNull String name)
	{
		Assertions.assertTrue(!detached);

		if (children == null)
			return false;

		Iterator it = children.iterator();
		while (it.hasNext())
		{
			DirTreeNode n = (DirTreeNode)it.next();
			if (n.getPath().getName().equals(name))
			{
				it.remove();
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies pending mutations into committed state under the specified filter.
	 *
	 * <p>
	 * Emits events for added and/or removed items.
	 * </p>
	 *
	 * @param repoFilter Filter for updates.
	 * @param events Listener that receives removals and additions.
	 * @return True if anything changed.
	 */
	public boolean update(@NotNull DirTreeUpdateFilter repoFilter, @NotNull DirTreeListener events)
	{
		Assertions.assertTrue(!detached);

		// A committed sub-root accepted by the filter freezes this subtree. Nothing below it may
		// carry pending state, and any that is found gets dropped.
		if (subRoot != null && repoFilter.acceptsNode(subRoot))
		{
			// In snapshot of sub-root.
			Assertions.assertTrue(pendingSubRoot == null);

			if (pendingFiles != null)
			{
				if (DirTree.isExtraAssertions())
					throw new BugException();

				log.warn("Pending files of sub-root " + subRoot + " are unexpected.");
				pendingFiles = null;
			}

			if (children != null)
			{
				for (Object o : children)
				{
					DirTreeNode node = (DirTreeNode)o;
					if (node instanceof MutableDirNode)
					{
						MutableDirNode child = (MutableDirNode)node;
						if (child.pending)
						{
							if (DirTree.isExtraAssertions())
								throw new BugException();

							log.warn("Pending child " + child.getPath() + " of sub-root " + subRoot + " is unexpected.");
							child.clearPending();
						}
					}
				}
			}

			// A frozen sub-root reports no change even when stray pending state was discarded
			// above.
			return false;
		}

		boolean changed = false;

		if (repoFilter.acceptsRef(getPath(), false))
		{
			// With an empty filter the revision is still replaced, but that alone is not counted
			// as a change.
			changed |= ((pendingSubRoot != null) || (subRoot != pendingSubRoot)) && !repoFilter.isEmptyFilter();
			// Taking over the pending revision when it is null clears the committed one. A node
			// left without a revision and not pending is later removed by its parent.
			subRoot = pendingSubRoot;
			pendingSubRoot = null;
		}
		else
			changed |= (pendingSubRoot != null) && !repoFilter.isEmptyFilter();

		if (files != null)
		{
			// First drop every committed file inside the filter's ranges; the pending files merged
			// below take their place. Each removal is reported.
			Iterator it = files.iterator();
			while (it.hasNext())
			{
				DirTreeFileEntry file = (DirTreeFileEntry)it.next();
				if (repoFilter.acceptsRef(file.getPath2(), true))
				{
					it.remove();
					changed = true;
					events.onEvent(file);
				}
			}
		}

		// Merge pending files.
		if (pendingFiles != null)
		{
			if (files == null)
				files = new ArrayList(pendingFiles.size());

			boolean filesChanged = false;

			Iterator it = pendingFiles.iterator();
			while (it.hasNext())
			{
				DirTreeFileEntry pendingFile = (DirTreeFileEntry)it.next();
				// Each pending file is taken out whether or not it is merged, so the list is
				// always empty after the loop and gets nulled below.
				it.remove();

				if (!repoFilter.acceptsRef(pendingFile.getPath2(), true))
				{
					if (DirTree.isExtraAssertions())
						throw new BugException();

					// A rejected pending file is still reported once even though it is discarded.
					events.onEvent(pendingFile);
					log.warn("Pending file " + pendingFile.getPath2() + " is out of ranges " + repoFilter.toString());
					continue;
				}

				files.add(pendingFile);
				filesChanged = true;
				changed = true;
				events.onEvent(pendingFile);
			}

			// Sort once after the batch of appends rather than inserting each file sorted.
			if (filesChanged)
				files.sort(itemOrder);

			if (pendingFiles.isEmpty())
				pendingFiles = null;
		}

		if (children != null)
		{
			// Iterate over a copy, because the loop body replaces and removes entries of children.
			List nodes = new ArrayList(children);
			for (Object nn : nodes)
			{
				DirTreeNode node = (DirTreeNode)nn;
				FsPath nodePath = node.getPath();
				boolean accept = repoFilter.acceptsRef(nodePath, false);
				// "Partly accepted": the node itself is outside the ranges but something below it
				// is inside, so it still needs a recursive update.
				boolean anyChildAccept = !accept && repoFilter.accepts(nodePath);
				boolean skipChildUpdate = !accept && !anyChildAccept;

				MutableDirNode child;
				if (node instanceof PopulatedTreeNode)
				{
					// Snapshot children wholly outside the ranges are left untouched and are not
					// converted.
					if (skipChildUpdate)
						continue;

					// Convert.
					child = MutableDirNode.fromSnapshot((PopulatedTreeNode)node);
					// The converted node takes the snapshot's slot, keeping the child order
					// intact.
					children.set(children.indexOf(node), child);
				}
				else if (node instanceof MutableDirNode)
					child = (MutableDirNode)node;
				else
					throw new BugException();

				// Pending state is read before the recursive update, because update resets it to
				// false.
				boolean childPending = child.pending;
				if (skipChildUpdate && childPending)
				{
					// Untrack this child.
					if (DirTree.isExtraAssertions())
						throw new BugException();

					log.warn("Pending child " + node.getPath() + " is out of ranges " + repoFilter.toString());

					child.clearPending();
					events.onRefNode(child.getPath(), child.subRoot);
					changed = true;
					continue;
				}

				changed |= child.update(repoFilter, events);

				// A child that ends without a revision is removed only if it was not touched by
				// this update. Its files and subdirectories are reported as removed and the node
				// is marked detached, so cached references to it stop being used.
				if (child.subRoot == null && !childPending)
				{
					// Untrack node without sub-root that was not pending.
					children.remove(child);
					child.detached = true;

					notifyRemoved(child, events);

					changed = true;
				}
			}
		}

		// Cleared even when nothing changed, so the next update starts without stale marks.
		pending = false;

		if (changed)
			events.onRefNode(getPath(), subRoot);

		return changed;
	}

	/**
	 * Gets or creates a direct child node.
	 *
	 * @param path Full path; only direct children are allowed.
	 * @return Child node.
	 */
	public MutableDirNode ensureChild(FsPath path)
	{
		Assertions.assertTrue(!detached);
		Assertions.assertTrue(path.requireParent().equals(getPath()));

		if (children == null)
			children = new ArrayList();

		// An existing child of either kind is reused. Only a missing name creates a node, so there
		// is never more than one node per name.
		DirTreeNode node = findChild(path.getName());

		// Requested child already mutable.
		if (node instanceof MutableDirNode)
			return (MutableDirNode)node;

		// Need to convert to mutable.
		if (node instanceof PopulatedTreeNode)
		{
			int i = children.indexOf(node);
			MutableDirNode n = MutableDirNode.fromSnapshot((PopulatedTreeNode)node);
			children.set(i, n);
			return n;
		}

		// Need to create new node.
		if (node == null)
		{
			node = new MutableDirNode(path);
			// Children stay sorted by childOrder so lookups and snapshots see a stable order.
			CollectionUtils.insertSorted(children, node, childOrder, false);
			return (MutableDirNode)node;
		}

		throw new BugException();
	}

	private static void notifyRemoved(DirTreeNode node, DirTreeListener events)
	{
		// Depth-first. A node's files and descendants are reported before the node itself.
		List entries = node.getEntries();
		if (entries != null)
		{
			for (Object f : entries)
				events.onEvent((DirTreeFileEntry)f);
		}

		List children = node.getChildren();
		if (children != null)
		{
			for (Object c : children)
				notifyRemoved((DirTreeNode)c, events);
		}

		events.onRefNode(node.getPath(), node.getRevision());
	}

	/**
	 * Creates a snapshot of this node.
	 *
	 * @param fallbackToCommitted If true, a committed sub-root is required.
	 * @param includePending If true, pending sub-root and files replace the committed ones.
	 */
	public PopulatedTreeNode snapshot(boolean fallbackToCommitted, boolean includePending)
	{
		Assertions.assertTrue(!detached);

		List childNodes = null;
		if (this.children != null)
		{
			childNodes = new ArrayList();

			for (Object o : this.children)
			{
				if (o instanceof PopulatedTreeNode)
					childNodes.add((PopulatedTreeNode)o);
				else if (o instanceof MutableDirNode)
					childNodes.add(((MutableDirNode)o).snapshot(fallbackToCommitted, includePending));
				else
					throw new BugException();
			}
		}

		// A committed view requires every mutable node in the tree to have a committed revision.
		Assertions.assertTrue(!fallbackToCommitted || (subRoot != null));

		FsPath path = getPath();

		if (!includePending)
			return new PopulatedTreeNode(path, subRoot, childNodes, files);

		// A pending revision overrides the committed one; otherwise the committed one stays.
		DirEntry revision = (pendingSubRoot != null) ? pendingSubRoot : subRoot;

		// Build 'updated' snapshot.
		if (pendingFiles == null || files == null)
			return new PopulatedTreeNode(path, revision, childNodes, files);

		// Keyed by path so that each committed file is swapped for its pending version in O(1).
		// Only paths already committed are overlaid, and the committed order is kept.
		Map pendingFileMap = new HashMap();
		for (DirTreeFileEntry f : (List<DirTreeFileEntry>)pendingFiles)
			pendingFileMap.put(f.getPath2(), f);

		List updated = new ArrayList(files.size());
		for (DirTreeFileEntry f : (List<DirTreeFileEntry>)files)
		{
			DirTreeFileEntry x = (DirTreeFileEntry)pendingFileMap.get(f.getPath2());
			updated.add(x != null ? x : f);
		}

		return new PopulatedTreeNode(path, revision, childNodes, updated);
	}

	/**
	 * Asserts that the subtree is clean.
	 */
	public void checkClean()
	{
		Assertions.assertTrue(!detached);
		Assertions.assertTrue(pendingSubRoot == null);
		Assertions.assertTrue(pendingFiles == null);
		if (children == null)
			return;

		for (Object o : children)
		{
			DirTreeNode node = (DirTreeNode)o;
			if (node instanceof MutableDirNode)
				((MutableDirNode)node).checkClean();
		}
	}

	private void clearPending()
	{
		pendingFiles = null;
		pendingSubRoot = null;
		// Recurses through mutable children only; snapshot children cannot hold pending state.
		if (children == null)
			return;

		for (Object o : children)
		{
			DirTreeNode node = (DirTreeNode)o;
			if (node instanceof MutableDirNode)
				((MutableDirNode)node).clearPending();
		}
	}
}
