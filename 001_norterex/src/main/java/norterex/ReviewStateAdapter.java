package norterex;

/**
 * Forwards every rollback option unchanged to the wrapped pull request. PullRequestIndex fills
 * the open, mergeable, approved and locked slots with the same facts that ReviewComment reports
 * as stage allowed (own), stage selected (mentioned), discard (included ids) and rollback
 * (excluded ids).
 */
class ReviewStateAdapter implements RollbackOptions {
	private final ReviewPullRequest delegate;

	public ReviewStateAdapter(ReviewPullRequest dlg) {
		this.delegate = dlg;
	}

	@Override
	public boolean isStageAllowed() {
		return delegate.isOpen();
	}

	@Override
	public boolean isStageSelected() {
		return delegate.isAssignedToMe();
	}

	@Override
	public boolean isDiscardSelected() {
		return delegate.isApproved();
	}

	@Override
	public boolean isRollbackSelected() {
		return delegate.isLocked();
	}
}
