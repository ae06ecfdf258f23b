/*
 * Base for operations tied to a set of branches. schedule submits an
 * ApplicabilityCheckedOperation, which reopens the branches through filterBranches and passes the
 * result to isApplicable.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class ScopedOperation {
	final Set branches;
	final ActionContext2 context;

	protected abstract boolean isApplicable(@NotNull Set foundBranches);

	protected ScopedOperation(Set branchesToCheck, @NotNull ActionContext2 context) {
		// A copy of the input set, so the caller's later changes do not affect the check.
		this.branches = new HashSet(branchesToCheck);
		this.context = context;
	}

	protected Set filterBranches(@NotNull Set branches, @NotNull RepositoryClientFactory factory) throws GitException {
		return RepositoryInfo.openAll(branches, factory);
	}

	public final void schedule() {
		this.context.getCommandContext().submit(new ApplicabilityCheckedOperation(this));
	}
}
