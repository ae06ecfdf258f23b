package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Integrates the tracked branch into the checked-out branch after a fetch, by merge or rebase as
 * chosen or configured; local changes are stashed around it on demand.
 */
final class PullIntegrator {
	private static final Logger2 log = Log.getLogger("norterex.std.pull");

	private final String operationName;
	@Nullable
	private final Boolean rebase;
	@Nullable
	private final GlobalStashSettingsProvider stashSettings;

	/**
	 * A given rebase choice wins over the configuration; without one, the branch and pull settings
	 * decide, falling back to a merge commit.
	 */
	@NotNull
	public static IntegrationType chooseStrategy(@NotNull GitConfig config, @Nullable RefLink branchLink, @Nullable CommitRef3 branch, @Nullable CommitRef3 upstream, @Nullable Boolean rebase) {
		if (rebase != null) {
			return rebase ? IntegrationType.REBASE : IntegrationType.MERGE_COMMIT;
		}
		return config.getRebaseModeOrDefault(branch, upstream);
	}

	@NotNull
	public static PullIntegrator create(@NotNull String operationName, @NotNull RepositoryClient client, @Nullable Boolean rebase, @Nullable GlobalStashSettingsProvider stashSettings) {
		return new PullIntegrator(operationName, rebase, stashSettings);
	}

	private PullIntegrator(@NotNull String operationName, @Nullable Boolean rebase, @Nullable GlobalStashSettingsProvider stashSettings) {
		this.operationName = operationName;
		this.rebase = rebase;
		this.stashSettings = stashSettings;
	}

	/**
	 * Does nothing on a detached HEAD or for a branch without tracked branch.
	 */
	public void run(@NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull ShellScope scope, @NotNull Flag cancel) throws GitException {
		Repository6 repository = client.openRepository();
		CommitRef3 branch = repository.getCurrentBranch();
		if (branch == null) {
			output.writeError("No branch is checked out, nothing to pull.");
			return;
		}

		RepoContext4 refs = RepoContext4.open(repository.getHandle(), true);
		CommitRef3 upstream = refs.resolveRef(branch);
		if (upstream == null || refs.lookupValue(upstream) == null) {
			output.writeError("Branch '" + branch.getName() + "' has no tracked branch, nothing to pull.");
			return;
		}

		GitConfig config = GitConfig.forRepository(repository);
		IntegrationType strategy = chooseStrategy(config, RemoteConfig.load(repository).findBranch(branch), branch, upstream, this.rebase);
		log.info("Pull " + branch.getFullName() + " from " + upstream.getFullName() + " (" + strategy + ")");
		StashOnDemand.create(this.operationName, client, output.getMonitor(), false, false, ProgressSink.NONE, this.stashSettings, scope, (stash, stashClient, monitor, progress) -> {
			if (strategy == IntegrationType.REBASE) {
				stashClient.createRebaseCommand().rebase(null, null, upstream, false, false, false, monitor, progress);
			} else {
				stashClient.createMergeCommand().merge(upstream, strategy == IntegrationType.MERGE_COMMIT, MergeStrategy.FF_ALLOWED, null, monitor);
			}
		}).execute();
	}
}
