/*
 * Maps each journal entry to its commit id for RevertActions, casting it to GraphCommit.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class JournalResolver extends RevertActions {
	JournalResolver(RevertCommitsAction owner, ActionContext2 ctx, ActionOptions context) {
		super(ctx, context);
	}

	@Nullable
	@Override
	protected Sha1Digest toCommit(Object commit) {
		return ((GraphCommit) commit).getCommitId();
	}
}
