/*
 * Collects the possible target branches for a pull request in a background command, then hands
 * them to a subclass that shows the creation UI. create() resolves the repository behind the push
 * branch's remote and asks whether unpushed local commits should be pushed first. It then gathers
 * targets from three sources: the local remote-tracking branches of the push remote, the branches
 * of other remotes that map to different repositories, and the heads listed over the network for
 * repositories from fetchTargets that no local remote covers. The background task returns a UI
 * callback that either warns that no targets were found or calls createPullRequest. That method's
 * own callback registers a ProviderRunner command that does the creation.
 */
package norterex;

import static norterex.Assertions.assertTrue;
import static norterex.Assertions.requireNotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPullRequestCreator {
	static final Logger2 LOG = Log.getLogger("norterex.hosting.pullrequest");
	private final ChangeGroup provider;
	final ProviderRefreshRequester remoteAccess;
	private final ServiceLocator remote;
	private final ActionContext3 taskRunner;

	/**
	 * Returning null makes the background task in create end quietly, with no UI callback.
	 */
	protected abstract RepositoryMatches resolveRepository(final @NotNull SourceSelection selection, final @NotNull ServiceLocator remote);

	/**
	 * The result must hold at least one entry, as create asserts. Each entry is a CacheKey whose
	 * first element is a RepositoryId, second a ResourceUri used for listing heads, and third a
	 * RepositoryChoice.
	 */
	protected abstract Set fetchTargets(final @NotNull ServiceLocator remote, final @NotNull SourceSelection selection, final @NotNull RepositoryId currentRepository, final @NotNull ShellScope shellScope) throws IOException, GitException;

	/**
	 * Runs on the UI side after target collection. The final ActionRunner is the callback that
	 * registers the real creation command for the chosen target.
	 */
	protected abstract void createPullRequest(final @NotNull SourceSelection selection, final @NotNull Set targets, final @NotNull CommitRef3 currentBranch, final @NotNull RepositoryId currentRepository, final @NotNull RepositoryChoice repositoryClient, final @Nullable String remoteChoice, final @NotNull ShellScope pushTargetBranch, final ActionRunner shellScope);

	protected AbstractPullRequestCreator(final @NotNull ChangeGroup provider, final ProviderRefreshRequester remote, final ServiceLocator shellScope, final ActionContext3 dialogHost) {
		this.provider = provider;
		this.remoteAccess = remote;
		this.remote = shellScope;
		this.taskRunner = dialogHost;
	}

	/**
	 * Always returns true, because the work is only submitted here and runs later.
	 * pushTargetBranch must have a remote, or requireNotNull fails before anything is submitted.
	 */
	public final boolean create(final @NotNull SourceSelection selection, final @Nullable CommitRef3 targetBranch, final @NotNull CommitRef3 pushTargetBranch, final @NotNull ObjectHolder remoteChoice) {
		final RemoteConfig remote = selection.getQuery();
		final RefName remoteUrl = requireNotNull(pushTargetBranch.getRemote());
		// Normalizes the push branch through the same filter used for the candidates so the two
		// can be compared. If the filter drops it, getFirst on the empty list throws.
		final CommitRef3 item = (CommitRef3) collectBranches(Collections.singletonList(pushTargetBranch), remoteUrl).getFirst();
		// The task result is either null (nothing to show) or a callback that receives a shell
		// scope to open UI.
		this.taskRunner.getCommandContext().submit((serviceLocator, runner, progress, shellScope) -> {
			final RepositoryMatches matcher = this.resolveRepository(selection, this.remote);
			if (matcher == null)
				return null;

			final RepositoryId rawId = RepositoryMatches.findRepository(matcher, (Textual) requireNotNull(pushTargetBranch.getRemote()));
			if (rawId == null) {
				ConfigTask.log.warn("Repository ID is unexpectedly null for " + pushTargetBranch);
				return null;
			}

			RepositoryChoice rawProvider = null;
			Pair2 pushConfig;
			Set targetBranches;
			String title;

			// The client is closed when this block ends, so targetBranches, pushConfig and title
			// are filled inside it and only read afterwards.
			try (final RepositoryClient repositoryClient = serviceLocator.createClientEnvironment(selection.getSource())) {
				// A null answer means the push question was cancelled, which ends the task without
				// UI.
				pushConfig = confirmPush(targetBranch, repositoryClient, this.provider, progress, shellScope);
				if (pushConfig == null)
					return null;

				// Holds the repositories whose branches already came from local refs, so the third
				// pass does not list their heads again over the network.
				final Set repositoryIds = new HashSet();
				repositoryIds.add(rawId);
				targetBranches = new HashSet();
				final Repository6 repository = repositoryClient.openRepository();

				// First pass: remote-tracking branches of the push remote are all filed under
				// rawId.
				for (final Iterator processEntry = collectBranches(HeadInfoImpl.refsOf((List<HeadInfo>) RefList.getRemoteBranches(repository)), remoteUrl).iterator(); processEntry.hasNext(); ) {
					final CommitRef3 branch = (CommitRef3) processEntry.next();
					if (branch.equals(item) && RefName.sameName(remoteUrl, remoteUrl))
						continue;

					targetBranches.add(new PullRequestTarget(rawId, branch));
				}

				// Second pass: each remote that resolves to a repository other than rawId adds its
				// own branches under that repository. Remotes with no match are skipped.
				for (final Remote config : remote.getRemotes()) {
					final RepositoryId configId = RepositoryMatches.findRepository(matcher, config);
					if (configId != null && !Objects.equals(configId, rawId)) {
						repositoryIds.add(configId);
						final Iterator entryIterator = collectBranches(HeadInfoImpl.refsOf((List<HeadInfo>) RefList.getRemoteBranches(repository)), config).iterator();

						while (entryIterator.hasNext()) {
							final CommitRef3 branch = (CommitRef3) entryIterator.next();
							targetBranches.add(new PullRequestTarget(configId, branch));
						}
					}
				}

				final Set pages;
				// IOException is rethrown as GitException and JsonCancelledException as
				// Cancellation, so callers see only those two.
				try {
					if (false) {
						throw (JsonCancelledException) null;
					}
					pages = this.fetchTargets(this.remote, selection, rawId, shellScope);
				} catch (final IOException e) {
					throw new GitException(e);
				} catch (final JsonCancelledException e) {
					throw new Cancellation(e);
				}
				assertTrue(pages.size() >= 1);

				// Third pass: the first entry's RepositoryChoice becomes the provider choice.
				// Entries for repositories not yet covered get their heads listed remotely,
				// without output and without a listener, and added as targets.
				for (final Object o : pages) {
					final RepositoryId configId = (RepositoryId) ((CacheKey) o).first;
					if (rawProvider == null)
						rawProvider = (RepositoryChoice) ((CacheKey) o).third;
					if (!repositoryIds.contains(configId)) {
						final ResourceUri location = (ResourceUri) ((CacheKey) o).second;
						final RemoteRefLister listHeads = new RemoteRefLister(repositoryClient.getPath(), repositoryClient.getGitExecutable(), repositoryClient.getGitExecutable().getRepositoryConfig());
						final Iterator iterator5 = listHeads.listHeads(new TextualLocation(location), OutputListener.SILENT, progress, false).getRefNames().iterator();

						while (iterator5.hasNext()) {
							final CommitRef3 ref = (CommitRef3) iterator5.next();
							targetBranches.add(new PullRequestTarget(configId, ref));
						}
					}
				}

				// The message of the commit that the push branch resolves to becomes the default
				// text. It is null when the branch or its commit cannot be resolved.
				final Sha1Digest digest = repository.resolveCommit(pushTargetBranch);
				final Commit2 commit2 = digest != null ? repository.getCommit(digest) : null;
				title = commit2 != null ? commit2.getMessage() : null;
			}

			// With no candidates, the warning callback replaces the creation dialog.
			if (targetBranches.isEmpty())
				return shellScope1 -> MessageDialogs.showWarningLater("sgProviderPullRequestCreateNoTargetRepositories", "Create " + this.provider.getTitleName(), "No target repositories found.", "The repository is no " + this.provider.getKindAdjective() + "-fork and there are no other remotes which are forks of this repository.", false, shellScope1);

			// Set from the first fetched entry. requireNotNull still fails if that entry's third
			// element was null.
			final RepositoryChoice repositoryId1 = requireNotNull(rawProvider);
			// A remembered Pair of title and description wins over the commit message. For
			// example, "Fix" and "Details" are joined as "Fix\n\nDetails" before
			// StringUtils.surround is applied.
			final Pair pair = (Pair) remoteChoice.getValue();
			final String bodyText = pair != null
					? StringUtils.surround((String) pair.first + "\n\n" + (String) pair.second, "\n", false, true)
					: title;
			// The inner lambda registers a ProviderRunner with the chosen target repository, the
			// text and the key filter, under an operation named "Create " plus the provider title.
			return shellScope2 -> this.createPullRequest(selection, targetBranches, item, rawId, repositoryId1, bodyText, shellScope2, (targetRepository, pairText, keyFilter) ->
					taskRunner.getCommandContext().registerCommand(new ProviderRunner(this, selection, remoteChoice, pairText, pushConfig, targetBranch, keyFilter, rawId, shellScope2, targetRepository), new OperationName("Create " + this.provider.getTitleName())));
		});
		return true;
	}

	/**
	 * Drops remote HEAD refs and keeps every local branch. Other refs are kept only when their
	 * remote matches remoteUrl, so a ref on any other remote is dropped. Everything kept is
	 * converted by toBranchFromRef and sorted with RefNameComparator.
	 */
	private static @NotNull List collectBranches(final @NotNull Collection branches, final @NotNull Textual remoteUrl) {
		final List result = new ArrayList();

		for (final Iterator iterator = branches.iterator(); iterator.hasNext(); ) {
			final CommitRef3 branch = (CommitRef3) iterator.next();
			if (branch.isRemoteHead())
				continue;

			if (branch.isBranch()) {
				result.add(CommitRef3.toBranchFromRef(branch));
				continue;
			}

			// A ref that is neither a remote HEAD nor a local branch must carry a remote.
			assertTrue(branch.hasRemote());
			if (RefName.sameName(branch.getRemote(), remoteUrl))
				result.add(CommitRef3.toBranchFromRef(branch));
		}

		return CollectionUtils.sortedCopy((Collection) result, (Comparator) RefNameComparator.INSTANCE);
	}

	/**
	 * Returns (push flag, remote). It returns (false, null) when the target is not a branch, its
	 * tracking status is unknown, it is not ahead, or it has no upstream. Otherwise the user is
	 * asked: a dialog result of -1 returns null so create aborts, and only a result of 8 sets the
	 * flag, paired with the upstream's remote.
	 */
	private static @Nullable Pair2 confirmPush(final @Nullable CommitRef3 targetBranch, final @NotNull RepositoryClient repositoryClient, final ChangeGroup provider, final @NotNull Flag valueRef, final @NotNull ShellScope shellScope) throws GitException {
		if (targetBranch != null && targetBranch.isBranch()) {
			final TrackingStatus trackingStatus = TrackingStatus.evaluate(targetBranch, repositoryClient, false, true, valueRef);
			if (trackingStatus != null && trackingStatus.getAhead() != 0) {
				final CommitRef3 item = trackingStatus.getUpstream();
				if (item == null) {
					return new Pair2(false, null);
				} else {
					final int result = MessageDialogs.showForResult("sgProviderPullRequestCreatePushLocalCommits", "Create " + provider.getTitleName(), "Do you want to push your local commits first?", "You have local commits which are not yet present in the server-side Provider repository. Unless you push them now, these local commits will not be included in the " + provider.getRequestName() + '.', "Push", "Skip", true, false, shellScope);
					return result == -1 ? null : new Pair2(result == 8, item.getRemote());
				}
			} else {
				return new Pair2(false, null);
			}
		} else {
			return new Pair2(false, null);
		}
	}
}
