/*
 * Bisect action that marks one commit as bad. It adds itself to the given list, and it applies
 * only while the bisect state counts that commit as untested.
 */
package norterex;

import java.util.List;

class MarkBadAction extends RootAction {

	final List				actions;
	final Sha1Digest	commitId;

	MarkBadAction(final LogWindowSelection selector, final ActionContext2 actionContext, final List actions,
			final Sha1Digest commitId) {
		this.actions = actions;
		this.commitId = commitId;
		super(selector, actionContext);

		setText("Mark as Bad");
		// Adds itself to the caller's list.
		actions.add(this);
	}

	@Override
	protected boolean accepts(final BisectState bisectState) {
		return bisectState.isUntestedCommit(this.commitId);
	}

	@Override
	protected void apply(final RepositoryInfo repository, final ActionContext2 actionContext) {
		BisectActions.markBad(this.commitId, repository, actionContext);
	}
}
