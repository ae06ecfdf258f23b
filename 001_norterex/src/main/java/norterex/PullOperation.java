/*
 * Fetches remotes and, when pulling, integrates the current branch while tidying the other local
 * branches. runOnRepository snapshots the refs, fetches every remote or a single one, reopens the
 * repository and snapshots again. When there is an integrator, it fast-forwards branches that are
 * not checked out, deletes obsolete tracking branches, runs the integrator and updates submodules.
 * Lock files are then refreshed per remote, and the first snapshot is compared with a final one to
 * count changed remote refs and local branches, which describeResult turns into the task message.
 * The rebase field must be set before the run, because it is read when the integrator is created.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fetches from all remotes, and optionally also merges the current branch.  Also supports fetching a single remote only.
 */
public final class PullOperation extends AbstractModeView implements Switchable
{
	/**
	 * Read on every run, so a changed value applies to the next pull.
	 */
	private static final BooleanProperty allowDirtyProp = new PullAllowDirtyWtProp();
	private static final Logger2 log = Log.getLogger("norterex.std.pull");
	@Nullable
	private final Remote remote;
	private final OperationHost operationHost;
	private final ExecutorProvider executorProvider;
	private final boolean pull;
	private final boolean fetchAll;
	private final ShellScope shellScope;
	/**
	 * The integration the pull dialog chose; null follows the repository configuration.
	 */
	@Nullable
	Boolean rebase;

	public PullOperation(@NotNull RepoPaths treeData, @Nullable Remote remote, boolean pull, boolean fetchAll, @Nullable OperationHost operationHost,
						 @NotNull ExecutorProvider executorProvider, @NotNull ShellScope shellScope)
	{
		super(treeData);

		this.remote = remote;
		this.operationHost = operationHost;
		this.executorProvider = executorProvider;
		this.pull = pull;
		this.fetchAll = fetchAll;
		this.shellScope = shellScope;
	}

	@Override
	protected EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink output,
									  @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException
	{
		// A plain fetch never checks the working tree; a pull checks it before anything is
		// fetched, unless the property allows a dirty tree.
		if (pull && !allowDirtyProp.getValueSynchronized())
		{
			checkClean("pulling", client);
		}

		Repository6 repo = client.openRepository();
		GitRepository gitRepository = repo.getHandle();
		GitConfig config = GitConfig.forRepository(repo);

		// Updating submodules needs a pull, an operation host and a config that permits it.
		boolean updateSubmodules = pull && operationHost != null && SubmodulesUpdater.canUpdateSubmodules(config);

		// Remember local and tracking branches *before* pull
		RepoContext4 before = RepoContext4.open(gitRepository, true);

		OutputListener listener = output.getMonitor();
		List remotes;
		PullIntegrator submoduleUpdater;

		// Three cases: no remote fetches every remote without integrating; pull with fetchAll
		// fetches every remote and integrates; otherwise the one remote is fetched, and
		// integration happens only for a pull. A null submoduleUpdater also skips the branch
		// housekeeping below.
		if (remote == null)
		{
			submoduleUpdater = null;
			remotes = fetchRemotes(context, config, client, listener, progress);
		}
		else if (pull && fetchAll)
		{
			log.info("Fetch " + context + " (remote=" + remote + ";updateSubmodules=" + updateSubmodules + ";pull+fetchAll)");
			submoduleUpdater = createSubmoduleUpdater(client, rebase);
			remotes = fetchRemotes(context, config, client, listener, progress);
		}
		else
		{
			log.info("Fetch " + context + " (remote=" + remote + ";updateSubmodules=" + updateSubmodules + ";pull=" + pull + ")");
			submoduleUpdater = pull ? createSubmoduleUpdater(client, rebase) : null;

			Remote singleRemote = Assertions.requireNotNull(remote.asRemote());
			// The single remote is wrapped in a one-element list so that the lock-file loop treats
			// both paths alike.
			remotes = Collections.singletonList(singleRemote);
			fetchRemote(singleRemote, config, client, listener, SubProgress.subRange(progress, 0, 2));
		}

		// Reopened so the after snapshot sees the refs the fetch wrote.
		gitRepository.reopen();

		// Get remote and tracking branches after pull
		RepoContext4 after = RepoContext4.open(gitRepository, true);
		if (submoduleUpdater != null)
		{
			LinkedWorktrees worktrees = LinkedWorktrees.openFromRepository(repo);
			// The comparator factory reads the after ref store and is seeded with every ref value
			// from before the fetch.
			ComparatorFactory comparatorFactory = ComparatorFactory.create(after.getRefStore(), new HashSet(before.getAllValues()), gitRepository);
			RefCommand refCommand = client.createRefCommand();
			// Fast-forwarding and deletion both judge the after-fetch snapshot, and both run
			// before the integrator moves the current branch.
			fastForwardBranches(before, after, worktrees, comparatorFactory, refCommand, listener);

			BranchDeleteCommand deleteCommand = client.createBranchDeleteCommand();
			deleteObsoleteBranches(before, after, comparatorFactory, gitRepository, deleteCommand, listener);

			SubmodulesUpdater submodules = updateSubmodules ?
					SubmodulesUpdater.create(client.getRepository(), false, ClientEnvironmentCache.fromEnvironment(client), operationHost, executorProvider) : null;

			// Integrates the current branch using the rebase choice captured when the integrator
			// was created.
			submoduleUpdater.run(client, output, shellScope, flag);
			// submodules is null when updateSubmodules is false, and it is passed on as is.
			SubmodulesUpdater.updateSubmodulesOf(submodules, null, true, false, OnOffAlways.always, listener, changeListener, SubProgress.subRange(progress, 1, 2), flag);
		}

		// Iterates the full remote list, including remotes that fetchRemotes skipped for lacking a
		// fetch URL.
		for(Remote fetchedRemote : (List<Remote>) remotes)
			FetchOperation.refreshLockFiles(fetchedRemote, context.getLocation(), changeListener, client, listener);

		// Reopened again so the count includes what integration changed, not only the fetch.
		gitRepository.reopen();
		Tuple5 changes = countChanges(before, RepoContext4.open(gitRepository, true));

		// Fetched counts added, removed and modified remote refs, and pulled counts local branches
		// whose commit changed. For example, 2 added, 1 removed, 0 modified and 1 local change
		// give 3 and 1, and the message Pulled 1 branch.
		int fetchedCount = (Integer) changes.first + (Integer) changes.second + (Integer) changes.third;
		int pulledCount = (Integer) changes.fourth;
		output.writeError("Fetched " + changes.first + " added, " + changes.second + " removed and " + changes.third + " modified branches, pulled " + pulledCount + " branches");

		String message = describeResult(fetchedCount, pulledCount, pull);

		return new NamedEdtTask(message, 3);
	}

	@NotNull
	private static PullIntegrator createSubmoduleUpdater(@NotNull RepositoryClient client, @Nullable Boolean rebase) throws GitException
	{
		return PullIntegrator.create(PullStrings.getPullMenuText(), client, rebase, null);
	}

	@NotNull
	private static List fetchRemotes(@NotNull TaskContext context, GitConfig config, @NotNull RepositoryClient client, OutputListener listener, @NotNull ProgressSink progress) throws GitException
	{
		List remotes = RemoteConfig.load(client.openRepository()).getRemotes();
		ProgressIterable progressIterable = new ProgressIterable(remotes, progress);

		for (Remote remote : (Iterable<Remote>) progressIterable)
		{
			// Remotes without a fetch URL are skipped here yet still returned to the caller.
			if (remote.getFetchUrl() == null)
				continue;
			log.info("Fetch " + context + " (remote=" + remote + ")");

			fetchRemote(remote, config, client, listener, progress);
		}
		return remotes;
	}

	/**
	 * Prune follows the gui.pruneduringfetch config; tags are fetched in full only when the config asks for
	 * it.
	 */
	private static void fetchRemote(Remote remote, GitConfig config, @NotNull RepositoryClient client, OutputListener listener, @NotNull ProgressSink progress) throws GitException
	{
		// The progress text shows the remote's effective URL, shortened by UiStrings.ellipsize.
		progress.setText(UiStrings.ellipsize("Fetching new commits from " + Remote.getEffectiveUrl(remote)));
		GitMessageHandler messageHandler = new GitMessageHandler(listener, null, true);

		TagMode tagMode = config.isFetchTags() ?
				TagMode.ALL :
				TagMode.DEFAULT;
		client.createRemoteFetch().fetchRemote(remote, null, config.isEnabled(ConfigKey.GUI_PRUNE_DURING_FETCH), tagMode, false, 0, messageHandler, progress);
	}

	/**
	 * Updates local branches which are not currently checked out but are fast-forward-able
	 */
	private static void fastForwardBranches(@NotNull RepoContext4 before, @NotNull RepoContext4 after, @Nullable LinkedWorktrees worktrees, @NotNull ComparatorFactory comparatorFactory, @NotNull RefCommand refCommand, @NotNull OutputListener listener) throws GitException
	{
		for (CommitRef3 ref : after.getRefs())
		{
			// The checked-out head is left to the integrator; only other local branches are
			// considered.
			if (ref.isBranch() && !Objects.equals(ref, after.getHead()))
			{
				CommitRef3 branch = ref;
				CommitRef3 tracked = after.resolveRef(branch);
				// Branches with no upstream after the fetch are skipped.
				if (tracked == null)
					continue;
				CommitRef3 previousTracked = before.resolveRef(branch);
				if (!Objects.equals(previousTracked, tracked))
				{
					log.warn("Tracked branch for '" + branch.getFullName() + "' changed from '" + CommitRef3.nameOf(previousTracked) + "' to '" + tracked.getFullName() + "', omitting update");
					continue;
				}
				Sha1Digest newValue = after.lookupValue((NamedRef2) branch);
				Sha1Digest oldValue = before.lookupValue((NamedRef2) branch);
				// A local value that moved during the fetch means something else wrote the branch,
				// so it is not overwritten.
				if (!Objects.equals(oldValue, newValue))
				{
					log.warn("Local ref '" + branch.getFullName() + "' unexpectedly changed during fetch, omitting update");
					continue;
				}
				// Compares the upstream as it was before the fetch with the local branch; any
				// result other than equal, ahead or behind counts as diverged.
				AheadBehindStatus relation = CommitComparator.compareCommits(before.lookupValue((NamedRef2) tracked), oldValue, comparatorFactory.createComparator());
				if (relation != AheadBehindStatus.equal && relation != AheadBehindStatus.ahead && relation != AheadBehindStatus.behind)
				{
					// Local branch is diverged from tracking branch
					log.warn("Tracked branch for '" + branch.getFullName() + "' is diverged from '" + branch.getFullName() + "', omitting update");
					continue;
				}
				Sha1Digest trackedValue = after.lookupValue((NamedRef2) tracked);
				AheadBehindStatus newRelation = CommitComparator.compareCommits(trackedValue, newValue, comparatorFactory.createComparator());
				if (newRelation == AheadBehindStatus.equal)
					continue; // Up to date
				// Example: the local branch and the old upstream both sit at A, and the fetch
				// moves the upstream to B; relation is equal and newRelation is not, so the branch
				// is set to B. A local branch that was ahead of or behind the old upstream is
				// updated only when comparing the new upstream with it reports ahead.
				if (relation == AheadBehindStatus.equal || newRelation == AheadBehindStatus.ahead)
				{
					// Fast-forward-able
					if (worktrees != null && worktrees.getHeadRefs().contains(branch))
					{
						log.warn("Local branch '" + branch.getFullName() + "' is attached to a worktree, omitting update");
						continue;
					}
					refCommand.updateRef(branch, trackedValue, "Pull, updating non-checked out branch", listener);
				}
				else
				{
					// Upstream has been changed in the meanwhile
					log.warn("Tracked branch '" + tracked.getFullName() + "' for '" + branch.getFullName() + "' is now diverged, omitting update");
				}
			}
		}
	}

	/**
	 * Deletes tracking branches whose remote branch no longer exists and which have been merged or contain only commits from other authors.
	 */
	private static void deleteObsoleteBranches(@NotNull RepoContext4 before, @NotNull RepoContext4 after, @NotNull ComparatorFactory comparatorFactory, @NotNull GitRepository gitRepository, @NotNull BranchDeleteCommand deleteCommand, @NotNull OutputListener listener) throws GitException
	{
		for (CommitRef3 ref : after.getRefs())
		{
			if (ref.isBranch() && !Objects.equals(ref, after.getHead()))
			{
				CommitRef3 branch = ref;
				CommitRef3 tracked = after.resolveRef(branch);
				CommitRef3 previousTracked = before.resolveRef(branch);
				// Only branches that had an upstream before the fetch and have none after it are
				// candidates.
				if (tracked != null || previousTracked == null)
					continue;
				// No remote branch exists anymore
				boolean delete = false;
				// The merged test runs first; the author test is only a fallback for unmerged
				// branches.
				if (isMerged(branch, after.getRefStore(), comparatorFactory))
				{
					log.info("Obsolete tracking branch '" + branch.getFullName() + "' has been merged by at least one remote branch.");
					delete = true;
				}
				else if (hasOnlyForeignAuthors(branch, after.getRefStore(), comparatorFactory, gitRepository))
				{
					log.info("Obsolete tracking branch '" + branch.getFullName() + "' has commits from different authors only.");
					delete = true;
				}
				if (!delete)
				{
					continue;
				}
				deleteCommand.delete(ref, listener);
			}
		}
	}

	/**
	 * Checks whether a branch has already been merged by any of the remote branches.
	 */
	private static boolean isMerged(@NotNull CommitRef3 branch, @NotNull Repository4 refStore, @NotNull ComparatorFactory comparatorFactory) throws GitException
	{
		List commits = collectCommits(branch, refStore, comparatorFactory);
		// An empty list means every commit of the branch is reachable from some remote ref, for
		// example a branch whose tip a remote branch already contains.
		return commits.isEmpty();
	}

	private static boolean hasOnlyForeignAuthors(@NotNull CommitRef3 branch, @NotNull Repository4 refStore, @NotNull ComparatorFactory comparatorFactory, @NotNull GitRepository gitRepository) throws GitException
	{
		WritableConfig identity = gitRepository.getConfig();
		String userName = identity.getValue("user", null, "name");
		String userEmail = identity.getValue("user", null, "email");
		// Without both user.name and user.email configured, no commit can be judged foreign, so
		// nothing is deleted on this ground.
		if (userName == null || userEmail == null)
			return false;
		for (Sha1Digest commitId : (List<Sha1Digest>) collectCommits(branch, refStore, comparatorFactory))
		{
			Commit2 commit = gitRepository.readFullCommit(commitId);
			// A commit matching either the name or the email counts as the user's own and keeps
			// the branch.
			if (Objects.equals(userName, commit.getAuthorName()) || Objects.equals(userEmail, commit.getAuthorEmail()))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Collects the commits of the branch which are not reachable from any remote branch.
	 */
	private static List collectCommits(CommitRef3 branch, @NotNull Repository4 refStore, @NotNull ComparatorFactory comparatorFactory) throws GitException
	{
		CommitComparator comparator = comparatorFactory.createComparator();
		comparator.addLeftCommit(refStore.getId(branch));
		for (CommitRef3 otherRef : refStore.getRefNames())
		{
			if (otherRef.hasRemote())
			{
				comparator.addRightCommit(refStore.getId(otherRef));
			}
		}
		ArrayList commits = new ArrayList();
		comparator.collectComparison(commits, null, null, false);
		return commits;
	}

	private static Tuple5 countChanges(@NotNull RepoContext4 before, @NotNull RepoContext4 after)
	{
		// changedLocal counts branches in either snapshot whose value differs, so branches created
		// or deleted locally count as well as moved ones.
		int changedLocal = 0;
		Set trackedBranches = new HashSet();
		for (CommitRef3 ref : (Set<CommitRef3>) CollectionUtils.union(new Collection[]{after.getRefs(), before.getRefs()}))
		{
			if (!ref.isBranch())
				continue;
			if (!Objects.equals(after.lookupValue(ref), before.lookupValue(ref)))
				changedLocal++;
			// Collects the upstream of each branch from both snapshots; changedTracked later
			// counts the remote refs in this set that were added, modified or removed.
			trackedBranches.add(after.resolveRef(ref));
			trackedBranches.add(before.resolveRef(ref));
		}
		int added = 0;
		int modified = 0;
		int removed = 0;
		int changedTracked = 0;
		for (CommitRef3 ref : after.getRefs())
		{
			if (!ref.hasRemote())
				continue;
			Sha1Digest newValue = after.lookupValue((NamedRef2) ref);
			Sha1Digest oldValue = before.lookupValue(ref);
			if (Objects.equals(newValue, oldValue))
				continue;
			// A remote ref with no earlier value is new; otherwise it moved.
			if (oldValue == null)
			{
				added++;
			}
			else
			{
				modified++;
			}
			if (trackedBranches.contains(ref))
			{
				changedTracked++;
			}
		}
		for (CommitRef3 ref : before.getRefs())
		{
			if (ref.hasRemote())
			{
				if (after.lookupValue(ref) != null)
					continue;
				removed++;
				if (trackedBranches.contains(ref))
				{
					changedTracked++;
				}
			}
		}
		// Order matters: runOnRepository reads first to fourth as added, removed, modified and
		// changed local branches.
		return new Tuple5(added, removed, modified, changedLocal, changedTracked);
	}

	@Override
	public boolean isEnabled()
	{
		// The operation is always enabled, and setEnabled changes nothing and reports false.
		return true;
	}

	@Override
	public boolean setEnabled(boolean enabled)
	{
		return false;
	}

	@NotNull
	private static String describeResult(int fetchedCount, int pulledCount, boolean isPull)
	{
		StringBuilder builder = new StringBuilder();

		int count;
		// Examples: a pull with 0 pulled and 3 fetched gives Fetched 3 branches, a pull with
		// nothing gives Pulled nothing new, and a fetch of 1 gives Fetched 1 branch.
		if (isPull)
		{
			if (pulledCount == 0 && fetchedCount > 0)
			{
				builder.append("Fetched");

				count = fetchedCount;
			}
			else
			{
				builder.append("Pulled");

				count = pulledCount;
			}
		}
		else
		{
			builder.append("Fetched");

			count = fetchedCount;
		}

		builder.append(" ");

		boolean nothingNew;
		if (isPull)
		{
			nothingNew = pulledCount == 0 && fetchedCount == 0;
		}
		else
		{
			nothingNew = fetchedCount == 0;
		}

		if (nothingNew)
		{
			builder.append("nothing new");
		}
		else
		{
			builder.append(count);
			builder.append(" ");
			// count is at least 1 here, so only 1 takes the singular.
			builder.append(count >= 2 ? "branches" : "branch");
		}

		return builder.toString();
	}
}
