/*
 * Polled wait condition that succeeds once the owner's changed-files panel is anchored at the
 * target commit, and then selects the file whose path matches the target. A different anchor means
 * keep waiting. A matching anchor without that file throws WaitFailedException, which ends the
 * whole wait at once.
 */
package norterex;

import java.util.List;
import java.util.Objects;

class CommitInfoWait implements WaitCondition {

	final JumpTarget commit;
	final JumpToCommentTask owner;

	CommitInfoWait(JumpToCommentTask owner, JumpTarget commit) {
		this.owner = owner;
		this.commit = commit;
	}

	@Override
	public boolean isDisposed() {
		return owner.diffPanel.isDisposed();
	}

	@Override
	public boolean check() throws WaitFailedException {

		if (!Objects.equals(owner.diffPanel.getAnchorRevision(), commit.getCommitId())) {
			return false;
		}

		FsPath commitPath = commit.getRef();
		List<FileItem> model = owner.diffPanel.getVisibleFiles();

		for (FileItem fileItem : model) {
			if (!Objects.equals(fileItem.getPath(), commitPath)) {
				continue;
			}

			owner.diffPanel.selectFile(fileItem);
			return true;
		}

		throw new WaitFailedException("File " + PathConverter.toRelativePath(commit.getRef()) + " could not be found as modified in commit " + ObjectIds.toShortString(commit.getCommitId()));
	}
}
