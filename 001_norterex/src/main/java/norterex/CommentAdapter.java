/*
 * Presents a review note entry as rollback options: staging is never allowed or selected, discard
 * follows the entry's approval and rollback follows its discussion.
 */
package norterex;

class CommentAdapter implements RollbackOptions {

	private final ReviewNoteEntry comment;

	public CommentAdapter(ReviewNoteEntry comment) {
		this.comment = comment;
	}

	@Override
	public boolean isStageAllowed() {
		return false;
	}

	@Override
	public boolean isStageSelected() {
		return false;
	}

	@Override
	public boolean isDiscardSelected() {
		return comment.hasApproval();
	}

	@Override
	public boolean isRollbackSelected() {
		return comment.hasDiscussion();
	}
}
