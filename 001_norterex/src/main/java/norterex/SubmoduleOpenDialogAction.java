/*
 * Handles the two answers of the submodule open dialog: resetCache opens the link history in the
 * parent repository at the parent commit, and onCancel opens the submodule root at its recorded
 * link commit.
 */
package norterex;

import java.nio.file.Path;

class SubmoduleOpenDialogAction extends AbstractOptionListener {
	final LogWindowSelection node;
	final FsPath linkName;
	final CacheKey target;
	final SubmoduleOpenAction parent;

	SubmoduleOpenDialogAction(SubmoduleOpenAction parent, LogWindowSelection node, FsPath linkPath, CacheKey key) {
		this.parent = parent;
		this.node = node;
		this.linkName = linkPath;
		this.target = key;
	}

	protected void resetCache() {
		parent.outer.openWith(this.node, this.linkName, (Sha1Digest) this.target.third);
	}

	protected void onCancel() {
		this.parent.outer.opener.handle(new ChangedEvent(new FilePath((Path) this.target.first), FsPath.ROOT), CommitSelection4.forCommit((Sha1Digest) this.target.second), this.parent.outer.selectionListener, this.parent.outer.dropListener);
	}
}
