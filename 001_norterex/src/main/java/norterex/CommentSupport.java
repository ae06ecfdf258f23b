package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The log of the one file entry selected in the log window's file list, as OpenFileLogAction opens
 * it: the source path of a direct (non-recursive) link, else the entry's own path.
 */
final class CommentSupport {

	private CommentSupport() {
	}

	/**
	 * Applies to a single entry with a direct, non-recursive link; an entry without one qualifies
	 * only when its index state is conflicted, modified, removed or unchanged.
	 */
	static boolean isApplicable(@NotNull final EntryCollection entries) {
		final DetailedEntry entry = entries.single();
		if (entry == null) {
			return false;
		}
		final Target link = entry.getLink();
		if (link == null || link.isRecursive()) {
			return entries.indexStatusesWithin(SubmoduleNode.HIDDEN_TYPES);
		}
		return true;
	}

	/**
	 * Offered while exactly one entry is selected.
	 */
	static boolean canAccept(@NotNull final EntryCollection entries) {
		return entries.isSingle();
	}

	static void apply(@NotNull final EntryCollection entries, @NotNull final LogWindowOpener opener, @NotNull final ActionContext3 context) {
		final DetailedEntry entry = Assertions.requireNotNull(entries.single());
		final Target link = entry.getLink();
		final FsPath path = link != null && !link.isRecursive() ? link.getSourceRef() : null;
		final TreeProvider base = entry.getTarget();
		final TaskContext target = path != null ? new ChangedEvent(base.getTreeRoot(), path) : base;
		opener.handle(target, CommitSelection4.EMPTY, context.getCommandContext(), context.getEdtExecutor());
	}
}
