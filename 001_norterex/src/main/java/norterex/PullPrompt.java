package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks in the background whether the current branch has diverged from its tracked branch while
 * the tracked branch's commit is still in the branch's reflog, that is, whether the tracked branch
 * was rewritten. If so, the user chooses between only fetching and pulling anyway; otherwise the
 * pull starts right away.
 */
final class PullPrompt implements ConfigTask {
	final PullActionGroup owner;
	private final RepositoryInfo repository;
	private final ActionContext detail;
	private final RepoPaths paths;
	private final Remote remote;

	PullPrompt(PullActionGroup owner, RepositoryInfo repository, ActionContext detail, RepoPaths paths, Remote remote) {
		this.owner = owner;
		this.repository = repository;
		this.detail = detail;
		this.paths = paths;
		this.remote = remote;
	}

	@Override
	@Nullable
	public EdtTask run(@NotNull RepositoryClientFactory clientFactory, @NotNull ProgressSink monitor, @NotNull Flag canceler, @NotNull ShellScope shellScope) throws GitException {
		final boolean diverged;
		try (RepositoryClient client = clientFactory.createClientEnvironment(paths)) {
			diverged = PullActionGroup.isDiverged(client);
		}

		return scope -> {
			if (!diverged) {
				owner.startPull(repository, remote, true, false, detail, scope);
				return;
			}

			// Fetch (8) only fetches, Pull (4) pulls anyway; Cancel does neither.
			new AffirmationDialog("sgPullTrackedBranchRewritten",
					"Pull",
					"The tracked branch has been rewritten. Do you want to fetch only?",
					"Pulling would merge the commits that were removed from the tracked branch back into the current branch.",
					"Fetch",
					"Pull",
					true,
					false,
					scope)
					.show(new PullMenuTask(this, repository, remote, detail, scope));
		};
	}
}
