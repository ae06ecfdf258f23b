/*
 * Applies add and remove changes to a sealed DirNode tree by copy-on-write and yields a new
 * PathLookup. The first change copies the root into a MutableTree. insertEntry then follows the
 * entry's path, copying each sealed directory it passes or creating a missing one, so untouched
 * subtrees stay shared. build seals the copy bottom-up into DirNodes, or returns the starting root
 * when nothing changed.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IndexTreeUpdater {

	/**
	 * Used only under Options.verify, to check that collected paths normalize to the directory
	 * being sealed.
	 */
	private final @NotNull CasePathNormalizer source;
	/**
	 * Counts directories copied to mutable form (converted) and newly created ones (created).
	 */
	private final @NotNull Context context;

	// source tree
		// must be set to null on 1st write
	private @Nullable DirNode rootTree;

	// mutable copy of the tree, created on the first change
	private @Nullable MutableTree workingRoot;



	public static IndexTreeUpdater of(@NotNull PathLookup lookup, @NotNull CasePathNormalizer source, @NotNull Context context) {
		var rootTree = lookup.root;

		return new IndexTreeUpdater(rootTree, source, context);
	}

	public IndexTreeUpdater(@NotNull DirNode rootTree, @NotNull CasePathNormalizer source, @NotNull Context context) {
		this.rootTree = rootTree;
		this.source = source;
		this.context = context;
	}

	/**
	 * treeAppender puts the entry in its parent directory's children. For a tree-mode index entry,
	 * entryAppender also records it in the entries of the directory it names, which must not hold
	 * it yet.
	 */
	public void add(@NotNull TreeDiffEntry entry) {
		var selfRoot = this.ensureMutable();
		var path = entry.newId.getSegments();

		this.insertEntry(selfRoot, entry, path, 0,
			(tree, e) -> tree.children.add(e),
			(tree, e) -> {
				var dirCacheEntry = Assertions.requireNotNull(e.dirCacheEntry);
				Assertions.assertTrue(dirCacheEntry.getMode() == GitFileMode.TREE && dirCacheEntry.isValid());
				Assertions.assertTrue(!tree.entries.contains(entry));
				tree.entries.add(e);
			}
		);
	}

	/**
	 * Mirrors add, but the entry must be present in each list it is removed from; the walk still
	 * copies or creates the directories on its path.
	 */
	public void remove(@NotNull TreeDiffEntry entry) {
		var selfRoot = this.ensureMutable();
		var path = entry.newId.getSegments();

		this.insertEntry(selfRoot, entry, path, 0,
			(tree, e) -> {
				Assertions.assertTrue(tree.children.remove(e));
			},
			(tree, e) -> {
				var dirCacheEntry = Assertions.requireNotNull(e.dirCacheEntry);
				Assertions.assertTrue(dirCacheEntry.getMode() == GitFileMode.TREE && dirCacheEntry.isValid());
				Assertions.assertTrue(tree.entries.remove(entry));
			}
		);
	}

	/**
	 * A non-null rootTree means ensureMutable never ran, so the starting tree is reused. seal
	 * returns null only for an empty non-root directory, so the root always yields a node.
	 */
	public PathLookup build() {
		if (this.rootTree != null) {
			return new PathLookup(this.rootTree);
		}

		var result = Assertions.requireNotNull(this.seal(Assertions.requireNotNull(this.workingRoot)));
		this.verify(result);

		return new PathLookup(result);
	}

	/**
	 * Copies the root only once; nulling rootTree afterwards is how build tells that a change
	 * happened.
	 */
	private MutableTree ensureMutable() {
		if (this.workingRoot != null) {
			return this.workingRoot;
		}

		this.workingRoot = MutableTree.fromSealed(Assertions.requireNotNull(this.rootTree));
		this.context.converted++;

		this.rootTree = null; // Should be never used

		return this.workingRoot;
	}


	/**
	 * Example: file entry a/b descends into a and, at index 1 (the last segment), joins a's
	 * children. A tree-mode entry a/b also continues into b, and at index 2 joins b's entries. An
	 * empty path is the root directory's own entry.
	 */
	private void insertEntry(MutableTree selfCursor,
	                         TreeDiffEntry node, String[] path, int index,
	                         BiConsumer<MutableTree, TreeDiffEntry> treeAppender,
	                         BiConsumer<MutableTree, TreeDiffEntry> entryAppender
	) {

		if (path.length == 0) {
			Assertions.assertTrue(selfCursor.oldId.isRoot());
			entryAppender.accept(selfCursor, node);
			return;
		}

		if (index == path.length - 1) {
			treeAppender.accept(selfCursor, node);

			var entry = node.dirCacheEntry;
			// Worktree-only entries and non-tree modes stop here; only directory index entries
			// also reach their own node.
			if (entry == null || !(entry.getMode() == GitFileMode.TREE)) {
				return;
			}
		}

		if (index == path.length) {
			entryAppender.accept(selfCursor, node);
			return;
		}

		var dirName = path[index];
		var list = selfCursor.children;
		// A mutable directory with the segment name is reused. A sealed one is replaced in the
		// list by its mutable copy, so later changes reuse it. Same-named file entries are
		// skipped.
		for (var i = 0; i < list.size(); ++i) {
			var child = list.get(i);
			if (child instanceof MutableTree childTree && child.newId.getName().equals(dirName)) {
				this.insertEntry(childTree, node, path, index + 1, treeAppender, entryAppender);
				return;
			}

			// tree => list
			if (child instanceof DirNode treeChild && child.newId.getName().equals(dirName)) {
				var newChild = MutableTree.fromSealed(treeChild);
				list.set(i, newChild);
				context.converted++;

				this.insertEntry(newChild, node, path, index + 1, treeAppender, entryAppender);
				return;
			}
		}

		{
			// create new
			var newChild = MutableTree.ofId(selfCursor.newId.append(FsPath.parse(dirName)));
			selfCursor.children.add(newChild);

			context.created++;
			this.insertEntry(newChild, node, path, index + 1, treeAppender, entryAppender);
			return;
		}
	}

	/**
	 * Seals bottom-up, dropping subdirectories that end up empty. modified is set by any file
	 * entry or modified subtree, and hasChanges by an intent-to-add entry or a subtree with
	 * changes. complete stays true only while all file entries are intent-to-add and all subtrees
	 * are complete. paths collects this directory's old paths as seen from its children.
	 */
	private @Nullable DirNode seal(@NotNull MutableTree node) {
		var paths = new HashSet<FsPath>();

		var list = node.children;
		var children = new ArrayList<PathPair2>();

		var modified = false;
		var hasChanges = false;
		var complete = true;
		for (var child : list) {
			if (child instanceof TreeDiffEntry childDiff) {
				children.add(childDiff);
				paths.add(childDiff.oldId.requireParent());

				modified = true;

				var intentToAdd = childDiff.dirCacheEntry != null && childDiff.dirCacheEntry.isIntentToAdd();
				hasChanges |= intentToAdd;
				complete &= intentToAdd;
				continue;
			}

			if (child instanceof DirNode childTree) {
				children.add(childTree);
				this.collectPaths(node, paths, childTree);
				// modified is OR-ed here, so it reflects whether any child processed so far was
				// modified.
				modified |= childTree.modified;
				hasChanges |= childTree.hasChanges;
				complete &= childTree.complete;
				continue;
			}

			if (child instanceof MutableTree childTree) {
				var subDirectory = this.seal(childTree);
				if (subDirectory != null) {
					children.add(subDirectory);
					this.collectPaths(node, paths, subDirectory);

					modified |= subDirectory.modified;
					hasChanges |= subDirectory.hasChanges;
					complete &= subDirectory.complete;
				}
				continue;
			}

			throw new BugException();
		}

		var selfEntries = node.entries;

		// An emptied non-root directory is pruned; the root is kept even when empty.
		if (children.isEmpty() && !node.oldId.isRoot() && selfEntries.isEmpty()) {
			return null;
		}

		// Ties on name and old path put directories before file entries, so a directory and a
		// same-named entry sit side by side, as PathLookup expects. A full tie must be one object.
		children.sort((a,b) -> {
			int result;

			// First: filter-strict name ordering
			result = a.newId.getName().compareTo(b.newId.getName());
			if (result != 0) {
				return result;
			}

			// Second: filter-conditional ordering
			result = Options.pathComparator.compare(a.oldId, b.oldId);
			if (result != 0) {
				return result;
			}

			// Third: object type ordering
			if (isTreeOrMutable(a) && !isTreeOrMutable(b)) {
				return -1;
			}

			if (!isTreeOrMutable(a) && isTreeOrMutable(b)) {
				return 1;
			}

			Assertions.assertTrue(a == b); // Ensure we guess tree type properly
			return 0;
		});

		paths.addAll(node.entries.stream().map(TreeDiffEntry::getFileInfo).collect(Collectors.toSet()));
		var names = CollectionUtils.sortedCopy(paths, Options.pathComparator);
		var entries = CollectionUtils.sortedCopy(selfEntries, (a, b) -> Options.pathComparator.compare(a.getFileInfo(), b.getFileInfo()));

		return new DirNode(node.oldId, node.newId, children.toArray(PathPair2[]::new), names, entries,
			modified, hasChanges, complete
		);
	}

	private void collectPaths(MutableTree dirCursor, Set<FsPath> paths, DirNode tree) {
		for (var name : tree.names) {
			var path = name.requireParent();
			paths.add(path);

			Assertions.assertTrue(!Options.verify || this.source.normalize(path).equals(dirCursor.newId));
		}
	}

	private static boolean isTreeOrMutable(PathPair2 entry) {
		return (entry instanceof DirNode || entry instanceof MutableTree);
	}

	/**
	 * Only with Options.verify, it checks that each child lies directly under this node and that
	 * children are ordered by path and name. Equal old paths may occur only as a directory
	 * followed by an entry, and old paths must be unique. It recurses into subdirectories.
	 */
	private static void verify(DirNode result) {
		if (!Options.verify) {
			return;
		}

		var unique = new HashSet<FsPath>();
		var directs = new HashSet<FsPath>();

		PathPair2 prev = null;
		for (var child : result.children) {
			Assertions.assertTrue(child.newId.requireParent().equals(result.newId));

			if (prev != null) {
				var compared = Options.pathComparator.compare(prev.newId, child.newId);

				Assertions.assertTrue(compared <= 0);
				Assertions.assertTrue(compared < 0 || !(prev instanceof DirNode) || !(child instanceof DirNode));

				var comparedName = prev.newId.getName().compareTo(child.newId.getName());
				Assertions.assertTrue(comparedName <= 0);
				Assertions.assertTrue(comparedName < 0 || !(prev instanceof DirNode) || !(child instanceof DirNode));


				if (prev.oldId.equals(child.oldId)) {
					Assertions.assertTrue(prev.newId.equals(child.newId));
					Assertions.assertTrue(prev instanceof DirNode);
					Assertions.assertTrue(child instanceof TreeDiffEntry);
				}
			}
			prev = child;

			if (child instanceof DirNode dirNode) {
				Assertions.assertTrue(directs.add(child.oldId));
				verify(dirNode);
			} else {
				Assertions.assertTrue(child instanceof TreeDiffEntry);
				Assertions.assertTrue(unique.add(child.oldId));
			}
		}
	}
}
