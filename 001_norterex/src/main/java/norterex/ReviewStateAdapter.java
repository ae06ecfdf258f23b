package norterex;

/**
 * Forwards every rollback option unchanged to the wrapped pull request.
 */
class ReviewStateAdapter implements RollbackOptions {
	private final PullRequest3 delegate;

	public ReviewStateAdapter(PullRequest3 dlg) {
		this.delegate = dlg;
	}

	@Override
	public boolean isStageAllowed() {
		return delegate.isStageAllowed();
	}

	@Override
	public boolean isStageSelected() {
		return delegate.isStageSelected();
	}

	@Override
	public boolean isDiscardSelected() {
		return delegate.isDiscardSelected();
	}

	@Override
	public boolean isRollbackSelected() {
		return delegate.isRollbackSelected();
	}
}
