/*
 * Backs the push-to-Gerrit action, which is available and enabled only when a branch can be
 * resolved whose repository has a Gerrit resolver that finds a remote for it. runFor schedules a
 * GerritPushRunner for that repository and branch. startPush repeats the remote lookup and
 * registers a status source that looks up the branch's upstream when it runs. That source then
 * opens GerritPushDialog and passes GerritPushJob to it as the handler for the dialog's outcome.
 */
package norterex;

import com.miratra.norterex.ActionIds;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements "Push to Gerrit" ({@link ActionIds#pushToGerrit}).
 *
 * <p>Prompts for pushing to Gerrit as a published change or as a draft, with topics.</p>
 */
public final class GerritPushHandler extends RepositoryActionBase {

	public GerritPushHandler(@NotNull final ActionContext2 context, @NotNull ActionOptions options) {
		super(context, options);
	}

	@Override
	public void attachView(@NotNull Action action) {
		action.setActionId(ActionIds.pushToGerrit);
		action.setText(PushStrings.getPushToGerritLabel());
		action.setToolTipText(PushStrings.getPushToGerritDescription());
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
		return resolveBranch(context.getRepository(), context.getBranchNode()) != null;
	}

	@Override
	public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
		return resolveBranch(context.getRepository(), context.getBranchNode()) != null;
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext context) {
		final RepositoryInfo repository = Assertions.requireNotNull(context.getRepository());
		final CommitRef3 branch = Assertions.requireNotNull(resolveBranch(repository, context.getBranchNode()));

		new GerritPushRunner(this, Collections.singleton(repository), repositoryModel, branch).schedule();
	}

	/**
	 * Uses the first selected branch node, or HEAD when none is selected, and returns null for
	 * anything that is not a branch or has no Gerrit remote.
	 */
	@Nullable
	private CommitRef3 resolveBranch(@Nullable RepositoryInfo repository, @NotNull BranchesViewSelection branchNode) {
		if (repository == null) {
			return null;
		}

		final CommitRef3 branch;
		final BranchNode selectedBranch = branchNode.firstRef();
		if (selectedBranch != null) {
			branch = selectedBranch.getState();
		} else {
			branch = repository.getHead();
		}

		if (branch == null || !branch.isBranch()) {
			return null;
		}

		final GerritRemoteResolver resolver = repository.getGerritResolver();
		if (resolver == null) {
			return null;
		}

		final Remote remote = resolver.findRemoteForBranch(branch);
		if (remote != null) {
			return branch;
		} else {
			return null;
		}
	}

	/**
	 * Returns false without registering anything when there is no resolver or no remote; true
	 * means the status source was set.
	 */
	boolean startPush(@NotNull RepositoryInfo repository, @NotNull CommitRef3 branch) {
		final GerritRemoteResolver resolver = repository.getGerritResolver();
		if (resolver == null) {
			return false;
		}

		final Remote remote = resolver.findRemoteForBranch(branch);
		if (remote == null) {
			return false;
		}

		final CommitRef3 defaultBranch = resolver.getDefaultBranch();
		// The default branch is read now, but the upstream lookup runs only when the status source
		// runs, and its client is closed before the dialog is built.
		repositoryModel.getCommandContext().setStatusSource((actionContext, graphModel, canvasDropper, shellEnv) -> {
			final CommitRef3 target;

			try (RepositoryClient client = actionContext.createClientEnvironment(repository)) {
				target = RemoteConfig.findUpstreamRef(branch, client);
			}

			return (shellScope) -> {
				// The dialog shows the upstream ref when one exists, otherwise the local branch;
				// the job still pushes the local branch as the source.
				GerritPushDialog dialog = new GerritPushDialog(
						target != null ? target : branch,
						defaultBranch,
						remote,
						repositorySettings.getPreferences(),
						shellEnv);

				dialog.show(new GerritPushJob(GerritPushHandler.this, branch, dialog, repository, remote, shellEnv));
			};
		});

		return true;
	}

}
