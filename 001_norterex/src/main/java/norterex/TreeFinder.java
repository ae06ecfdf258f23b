/*
 * Looks up status nodes and directory trees in the index trees supplied by Options. walkPath
 * reaches a directory by starting at the root tree and following each ancestor with findEntry.
 * lookup walks to the parent directory, and findInto then gathers the nodes matching the
 * normalized file name. exists, getTypeAndMode, getTypeAndModeAny and isSubmodule build on lookup.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeFinder {

	private static final boolean debugEnabled = DebugFlags.isExpensiveCheckEnabled();

	private final Options repo;
	private final boolean strict;
	private final boolean allowSubmodules;

	/**
	 * Submodule matches may be allowed only when the repository supports submodules.
	 */
	public TreeFinder(@NotNull Options repo, boolean strict, boolean allowSubmodules) {
		Assertions.assertTrue(!allowSubmodules || repo.supportsSubmodules());

		this.repo = repo;
		this.strict = strict;
		this.allowSubmodules = allowSubmodules;
	}

	public @Nullable StatusFileNode find(@NotNull IndexTree tree, @NotNull FsPath path, @NotNull ResultList out) {
		return findInto(tree, path, this.allowSubmodules, out);
	}

	// Requires 'out' buffer, return in-place result
	public @Nullable StatusFileNode findInto(@NotNull IndexTree tree, @NotNull FsPath path, boolean allowSubmodules, @NotNull ResultList out) {
		Assertions.assertTrue(!this.strict || tree.getTreeId().equals(repo.normalize(path.requireParent())));

		// Matching is on the normalized name, so a visited node's path may equal the given path
		// only after normalization, as the debug check asserts. out is cleared so earlier results
		// do not carry over.
		var name = repo.normalizeName(path.getName());
		out.results.clear();

		tree.visitName(name, (n, t) -> {
			if (n == null) {
				return true;
			}

			Assertions.assertTrue(!debugEnabled || repo.normalize(n.getFileInfo()).equals(repo.normalize(path)));

			// When submodules are supported but not allowed, only nodes whose path equals the
			// given one exactly are kept.
			if (!allowSubmodules && repo.supportsSubmodules() && !n.getFileInfo().equals(path)) {
				return true;
			}

			out.results.add(n);
			return true;
		});

		// The first match is returned; any further matches stay in out.results.
		var result = out.results.size() >= 1 ? out.results.getFirst() : null;
		return result;
	}

	public @Nullable IndexTree findEntry(@NotNull IndexTree tree, @NotNull FsPath path, @NotNull LookupResult result) {
		Assertions.assertTrue(!this.strict || tree.getTreeId().equals(repo.normalize(path.requireParent())));

		var name = repo.normalizeName(path.getName());

		result.found = null;
		// Returning false ends the visit at the first tree found for the name.
		tree.visitName(name, (n, t) -> {
			if (t != null) {
				result.found = t;
				return false;
			}

			return true;
		});

		return result.found;
	}

	/**
	 * The ancestry must begin with the root, since every later step looks up its name in the tree
	 * found before it. Any missing step gives null.
	 */
	public @Nullable IndexTree walkPath(@NotNull FsPath path, @NotNull LookupResult result) {
		var names = (List<FsPath>) PathConverter.ancestry(path);

		@Nullable
		IndexTree tree = null;

		for (var name : names) {
			if (name.isRoot()) {
				tree = this.resetCache();
			} else {
				tree = this.findEntry(Assertions.requireNotNull(tree), name, result);
			}

			if (tree == null) {
				return null;
			}
		}

		return tree;
	}

	public @NotNull IndexTree resetCache() {
		var cache = Assertions.requireNotNull(this.repo.findTree(FsPath.ROOT));
		return cache;
	}

	public void forEachEntry(Consumer consumer) {
		this.repo.forEachEntry(consumer);
	}

	public boolean exists(@NotNull FsPath path, @Nullable ConflictStage stage) {
		return this.getTypeAndMode(path, stage) != null;
	}

	public @Nullable IndexWorktreeStatusEntry lookup(@NotNull FsPath path) {
		return lookup(path, false);
	}

	public @Nullable IndexWorktreeStatusEntry lookup(@NotNull FsPath path, boolean allowSubmodules) {
		// Resolves the parent directory, then the file name within it. Submodule filtering uses
		// the flag passed here rather than the constructor's.
		var tree = this.walkPath(path.requireParent(), new LookupResult());
		return tree != null ? this.findInto(tree, path, allowSubmodules, new ResultList()) : null;
	}

	public @Nullable PathCommit getTypeAndMode(@NotNull FsPath path, @Nullable ConflictStage stage) {
		var entry = lookup(path, false);
		if (entry == null) {
			return null;
		}

		// Gives null when there is no entry, no index entry for the given stage, or the entry
		// lacks a mode or key; exists relies on this.
		var indexEntry = IndexEntryView.resolve(entry.getIndexEntry(), stage);
		if (indexEntry == null) {
			return null;
		}

		var mode = indexEntry.getMode();
		var key = indexEntry.getKey();

		if (mode != null && key != null) {
			return new PathCommit(mode, key);
		}

		return null;
	}

	public @Nullable PathCommit getTypeAndModeAny(@NotNull FsPath path) {
		var entry = lookup(path, false);
		if (entry == null) {
			return null;
		}

		// Uses the worktree side only; a missing key gives null.
		var indexEntry = entry.getWorkingTreeEntry();

		var key = WorktreeEntry.entryOf(indexEntry);
		var mode = WorktreeEntry.typeOf(indexEntry);

		if (key == null) {
			return null;
		}

		return new PathCommit(mode, key);
	}

	public boolean isSubmodule(@NotNull FsPath path) {
		var entry = lookup(path, false);

		return entry != null && isSubmoduleEntry(entry);
	}

	private static boolean isSubmoduleEntry(@NotNull IndexWorktreeStatusEntry entry) {
		return IndexEntryView.typeOf(entry.getIndexEntry()) == GitFileMode.GITLINK;
	}
}
