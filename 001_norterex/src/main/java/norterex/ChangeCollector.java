/*
 * Tree-diff listener that turns each reported entry into a FileDiff and appends it to a list the
 * caller supplies. The walk can stop early through checkCancelled once the shared flag is raised.
 * Each event's status is mapped to addition, removal, modification or rename, and the old side is
 * dropped where it cannot exist.
 */
package norterex;

import java.util.List;
import java.util.Objects;

class ChangeCollector implements TreeDiffListener {

	final Sha1Digest path;
	final FileContent mapper;
	final List changes;
	final Flag cancelToken;

	ChangeCollector(ModificationsPopulator populator, Sha1Digest path, FileContent mapper, List changes, Flag cancelToken) {
		this.path = path;
		this.mapper = mapper;
		this.changes = changes;
		this.cancelToken = cancelToken;
	}

	@Override
	public void onEvent(TreeDiffEvent event) throws GitException {
		FileChangeStatus statusType = event.getStatusType();
		FsPath entryPath = event.getPath();
		Sha1Digest tree = event.getTree();
		FsPath sourcePath = entryPath;
		Sha1Digest oldTree = event.getOldTree();
		FileDiffChangeType changeType;
		if(statusType == FileChangeStatus.ADDED) {
			changeType = FileDiffChangeType.ADDITION;
			// Additions have no source side, so the old path and old tree are cleared and no
			// RepositoryRef is built below.
			sourcePath = null;
			oldTree = null;
		} else if(statusType == FileChangeStatus.DELETED) {
			changeType = FileDiffChangeType.REMOVAL;
			// Removals have no new tree, so the first modification check further down is skipped.
			tree = null;
		} else if(statusType != FileChangeStatus.RENAMED && statusType != FileChangeStatus.RENAMED_CHANGED && statusType != FileChangeStatus.COPIED) {
			changeType = FileDiffChangeType.MODIFICATION;
		} else {
			changeType = FileDiffChangeType.RENAME;
			sourcePath = Assertions.requireNotNull(event.getRenameInfo()).getOldPath();
		}

		// && binds tighter than ||, so each side is tested only when its tree is present. The diff
		// is marked changed if either side has modifications.
		boolean changed = tree != null && ModificationsPopulator.hasModifications(event.getPath(), this.path, this.mapper)
				|| oldTree != null && ModificationsPopulator.hasModifications(sourcePath, oldTree, this.mapper);
		// The diff is flagged when the new tree equals the ancestor tree.
		boolean sameAsAncestor = Objects.equals(event.getNewTree(), event.getAncestorTree());
		FileDiff diff = FileDiff.create(
				new CheckoutParams(this.path, entryPath),
				changeType,
				oldTree != null ? new RepositoryRef(mapper.readCommit(oldTree), sourcePath) : null,
				changed,
				sameAsAncestor);
		// The list is shared with the caller and filled in event order.
		this.changes.add(diff);
	}

	@Override
	public void checkCancelled() throws Cancellation {
		// Throwing Cancellation lets the diff walk abort between events.
		if(this.cancelToken.isRaised()) {
			throw new Cancellation();
		}

	}
}
