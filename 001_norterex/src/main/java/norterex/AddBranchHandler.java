/*
 * Validates and prepares a new branch for AddBranchAction, comparing the chosen name against the
 * head commit captured when the action ran and routing existing names to the overwrite or tracking
 * confirmation.
 */
package norterex;

import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

class AddBranchHandler implements BranchAddChecker {
	
	final RepoContext4 repo;
	final Sha1Digest headCommit;
	final RepoContext context;
	final ActionContext actionContext;
	
	AddBranchHandler(AddBranchAction owner, RepoContext4 repo, Sha1Digest headCommit, RepoContext context, ActionContext actionContext) {
		this.repo = repo;
		this.headCommit = headCommit;
		this.context = context;
		this.actionContext = actionContext;
	}
	
	@Override
	public void validateNewName(@NotNull String name, @NotNull BranchAccess branchAccess) throws ValidationException {
		// With overwriting disallowed, an existing local or remote branch of that name fails
		// validation.
		if(!AddBranchAction.allowOverwriteOption.getValueSynchronized()) {
			branchAccess.checkLocalBranchNotExisting(name);
			branchAccess.checkRemoteBranchNotExisting(name);
		}

		// Even with overwriting allowed, a branch already at the head commit is rejected; with no
		// head commit the check is skipped before defaultChecker runs.
		Sha1Digest commitId = repo.lookupValue(CommitRef3.branchRef(name));
		if(headCommit != null && commitId != null && Objects.equals(headCommit, commitId))
			throw new ValidationException("This branch already exists at this commit.");

		defaultChecker.validateNewName(name, branchAccess);
	}
	
	@Override
	public void prepareBranchAdd(
		@NotNull CommitRef3 branch,
		@NotNull BranchAccess branchAccess,
		@NotNull ShellScope shell,
		@NotNull Consumer<BranchAddResult> callback) {
		String name = branch.getNameWithoutRemote();
		boolean isOverwrite = branchAccess.localBranchExists(name);
		boolean isTracking = branchAccess.remoteBranchExists(name);
		
		// A new name is reported at once with false and no remote; when both a local and a remote
		// branch exist, overwrite takes precedence over tracking.
		if(!isOverwrite && !isTracking) {
			callback.accept(new BranchAddResult(branch, false, null));
			return;
		}
		
		if(isOverwrite)
			AddBranchAction.confirmOverwrite(branch, context, actionContext, callback);
		else {
			Assertions.assertTrue(isTracking);
			AddBranchAction.confirmTracking(branch, context, actionContext, callback);
		}
	}
}
