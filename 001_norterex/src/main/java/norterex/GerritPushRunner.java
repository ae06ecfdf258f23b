package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Pushes the branch of the repository for review, once the repository is known to still exist.
 */
final class GerritPushRunner extends ScopedOperation {
	final GerritPushHandler owner;
	final CommitRef3 branch;

	GerritPushRunner(GerritPushHandler owner, Set repositories, ActionContext2 context, CommitRef3 branch) {
		super(repositories, context);
		this.owner = owner;
		this.branch = branch;
	}

	@Override
	protected boolean isApplicable(@NotNull Set repositories) {
		// The set holds the one repository the push was started for.
		return this.owner.startPush((RepositoryInfo) repositories.iterator().next(), this.branch);
	}
}
