/*
 * Combines an index entry and a worktree entry for one path into a status node, and at least one
 * of them must be present. Type and status are derived once in the constructor, and getFileInfo
 * reports the old path.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeDiffEntry extends PathPair2 implements StatusFileNode {

	@Nullable
	final IndexEntryNode dirCacheEntry;
	@Nullable
	private final CachedEntry treeEntry;

	@NotNull private final ItemKind type;
	@NotNull private final ChangeStatus status;

	TreeDiffEntry(@NotNull FsPath oldId, @NotNull FsPath newId, @Nullable IndexEntryNode dirCacheEntry, @Nullable CachedEntry treeEntry) {
		super(oldId, newId);
		Assertions.assertTrue(dirCacheEntry != null || treeEntry != null);
		this.dirCacheEntry = dirCacheEntry;
		this.treeEntry = treeEntry;

		this.type = resolveType(dirCacheEntry, treeEntry);
		this.status = resolveStatus(dirCacheEntry, treeEntry);
	}

	@Override
	public @NotNull ItemKind getType() {
		return this.type;
	}

	@Override
	public @NotNull FsPath getFileInfo() {
		return this.oldId;
	}

	@Override
	public @NotNull ChangeStatus getStatus() {
		return this.status;
	}

	@Override
	public @Nullable IndexEntryView getIndexEntry() {
		return this.dirCacheEntry;
	}

	@Override
	public @Nullable WorktreeEntry getWorkingTreeEntry() {
		return this.treeEntry;
	}

	@Override
	public String toString() {
		return oldId.getPathString() + "(dirc=" + dirCacheEntry + ";tree=" + this.treeEntry + ")";
	}

	public @Nullable IndexEntryNode getDirCacheEntry() {
		return this.dirCacheEntry;
	}

	public @Nullable CachedEntry getTreeNode() {
		return treeEntry;
	}

	public @NotNull IndexItem getEntry() {
		// Prefers the index entry and falls back to the worktree entry.
		var result = this.dirCacheEntry != null ? this.dirCacheEntry : Assertions.requireNotNull(this.treeEntry);
		return result;
	}

	/**
	 * The mode comes from the index entry when it has a key, and otherwise from the worktree
	 * entry. GITLINK means submodule and any other mode means file. When neither side has an id,
	 * it throws.
	 */
	private static ItemKind resolveType(@Nullable IndexEntryView s, @Nullable WorktreeEntry t) {
			var indexId = s != null ? s.getKey() : null;
			var worktreeId = t != null ? t.getEntry() : null;

			if (indexId == null && worktreeId == null) {
				throw new BugException();
			}

			var filemode = indexId != null ? s.getMode() : t.getType();
			return filemode == GitFileMode.GITLINK ? ItemKind.submodule : ItemKind.file;

	}

	/**
	 * Example: both sides with equal key and mode give unchanged, and any difference gives
	 * modified. Only an index entry gives added, or intentToAdd when it is marked
	 * assume-unchanged. Only a worktree entry gives removed.
	 */
	private static ChangeStatus resolveStatus(@Nullable IndexEntryView s, @Nullable WorktreeEntry t) {
		if (s != null && t != null) {
			var indexId = s.getKey();
			var worktreeId = t.getEntry();

			var indexMode = s.getMode();
			var worktreeMode = t.getType();

			// Modes are compared with Objects.equals, so two null modes count as equal.
			if (worktreeId.equals(indexId) && Objects.equals(worktreeMode, indexMode)) {
				return ChangeStatus.unchanged;
			} else {
				return ChangeStatus.modified;
			}
		}
		else if (s != null) {
			return s.isAssumeUnchanged() ? ChangeStatus.intentToAdd : ChangeStatus.added;
		}
		else if (t != null) {
			return ChangeStatus.removed;
		}
		else {
			throw new BugException();
		}
	}
}
