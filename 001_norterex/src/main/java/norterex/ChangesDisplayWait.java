/*
 * Polled wait condition used when jumping to a comment. It succeeds once the owner's changes panel
 * shows the target commit and file. A hidden panel counts as done, and a selection with a
 * different revision or path means keep waiting. On a match it dispatches the target to the panel
 * and only then reports success.
 */
package norterex;

import java.util.Objects;

class ChangesDisplayWait implements WaitCondition {

	final JumpTarget commit;
	final JumpToCommentTask owner;

	ChangesDisplayWait(JumpToCommentTask owner, JumpTarget commit) {
		this.owner = owner;
		this.commit = commit;
	}

	@Override
	public boolean isDisposed() {
		return owner.changesPanel.isDisposed();
	}

	@Override
	public boolean check() {

		if (!owner.changesPanel.isVisible()) {
			return true;
		}

		ChangeStatusInfo item = owner.changesPanel.getCurrentSelection();

		// Any missing link in the chain, from selection to source to revision, yields null, which
		// never equals a target with a non-null commit id or path.
		ChangeRef source = item != null ? item.getSource() : null;
		Sha1Digest revealedCommitId = source != null ? source.getRevision() : null;
		FsPath revealedFilePath = item != null ? item.getRef() : null;

		if (!Objects.equals(commit.getCommitId(), revealedCommitId) || !Objects.equals(commit.getRef(), revealedFilePath)) {
			return false;
		}

		owner.changesPanel.dispatchAction(commit);
		return true;
	}
}
