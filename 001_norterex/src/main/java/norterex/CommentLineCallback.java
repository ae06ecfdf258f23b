/*
 * Posts one inline diff comment through a merge-request API once the DiffCommentAdder base has
 * worked out a line position. The constructor captures the owning comment action, the API, the
 * merge request, its commit info and the file path, and addCommentAt forwards them with the chosen
 * line numbers.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class CommentLineCallback extends DiffCommentAdder {
	CommentLineCallback(final GitLabCommentAction owner, final GitLabMergeRequestApi target,
						final MergeRequestSpec mergeRequest, final MergeRequestCommits threadInfo, final FsPath comparable) {
		super();
		this.owner = owner;
		this.target = target;
		this.mergeRequest = mergeRequest;
		this.threadInfo = threadInfo;
		this.position = comparable;
	}

	@Override
	public boolean addCommentAt(@Nullable final Integer secondLine, final int fromLine, final int toLine,
								final PatchLineSide side) {
		// only pass the line numbers of the side(s) the comment refers to
		final Integer from = (side == PatchLineSide.FROM || side == PatchLineSide.COMMON) ? fromLine : null;
		final Integer to = (side == PatchLineSide.TO || side == PatchLineSide.COMMON) ? toLine : null;
		this.target.addDiffComment((BitBucketInlineComment) mergeRequest.getEdge(), threadInfo, this.position, from, to, owner.commentText);
		// Reports success whenever addDiffComment returns without throwing.
		return true;
	}

	final GitLabMergeRequestApi target;
	final MergeRequestSpec mergeRequest;
	final MergeRequestCommits threadInfo;
	final FsPath position;
	final GitLabCommentAction owner;
}
