/*
 * Refreshes a repository model after pulling pull-request data from a provider connection.
 * createOperations opens a connection for the model's repository info and wraps it in a
 * PullRequestFetcher, and refreshState casts its operations argument back to that fetcher and
 * hands off to refresh. refresh returns null unless repository info, its ref database, remote
 * state and filter config are all present; otherwise it returns a Pair of the resulting model and
 * whether a model refresh ran.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model refresh for providers.
 */
class ModelRefreshProvider implements RefreshProvider {
	private final ProviderConnector source;

	public ModelRefreshProvider(@NotNull final ProviderConnector source) {
		this.source = source;
	}

	@Override
	public String getName() {
		return "Provider";
	}

	@Override
	@Nullable
	public PullRequestFetcher createOperations(@NotNull final RepositoryModel model) {
		final Provider provider = source.openConnection(model.getRepoInfo());
		// When the connector gives no provider, null is returned in place of a fetcher.
		return provider == null ? null : new PullRequestFetcher(provider);
	}

	@Nullable
	public Pair refresh(
			final RepositoryModel model,
			final PullRequestFetcher fetcher,
			final ModelRefreshFactory factory,
			final Defaults defaults)
			throws GitException {

		final RepositoryInfo repoInfo = model.getRepoInfo();
		final RepoContext4 context = NullableValue.map(repoInfo, RepositoryInfo::getRefDatabase);
		final RefSnapshot state = model.getRemoteState();
		final GitFlowState subFilter = model.getSubFilter();
		final AncestorScope scope = model.getFilterConfig();
		if (repoInfo != null && context != null && state != null && scope != null) {
			// The fetcher receives the model's current timeline and returns a Pair whose first is
			// the new timeline and whose second is read below as a Boolean.
			final Pair fetched = fetcher.fetchPullRequests(model.getPullRequestTimeline(), context);
			final PullRequestTimeline pullRequest = (PullRequestTimeline) fetched.first;
			final RepositoryModel updatedModel = RepositoryModel.withProvider(model, pullRequest);
			final ModelSettings options = updatedModel.getOptions();
			// A true second element forces a full refresh using the updated model's own filter
			// config, an empty list and Flag.NONE, skipping the set comparison below.
			if ((Boolean) fetched.second) {
				final ModelRefresh refresh = factory.createModelRefresh();
				final ResultHolder holder = new ResultHolder();
				refresh.refresh(
						updatedModel,
						updatedModel.getFilterConfig(),
						options,
						false,
						Collections.emptyList(),
						Flag.NONE,
						holder);
				return new Pair(holder.getResult(), true);
			}

			// Collecting with the empty timeline gives a baseline without pull requests, against
			// which the set from the fetched timeline is compared.
			final Set oldPullRequests = scope.collect2(
					repoInfo,
					state,
					subFilter,
					PullRequestTimeline.EMPTY);
			final Set newPullRequests = scope.collect2(
					repoInfo,
					state,
					subFilter,
					pullRequest);

			// Refresh unless the new set is covered by the empty-timeline set and equals the model's current "others" set.
			final Set others = NullableValue.map(
					NullableValue.map(updatedModel.getRepository(), CommitGraph::getRefs),
					RefSets::getOthers);
			final boolean affected =
					oldPullRequests.containsAll(newPullRequests) == false || !newPullRequests.equals(others);
			if (affected) {
				final ModelRefresh refresh = factory.createModelRefresh();
				final ResultHolder holder = new ResultHolder();
				refresh.refresh(
						updatedModel,
						scope,
						options,
						Flag.NONE,
						holder);
				return new Pair(holder.getResult(), true);
			}

			// No refresh ran, yet the returned model still carries the fetched timeline through
			// withProvider.
			return new Pair(updatedModel, false);
		}
		return null;
	}

	@Nullable
	@Override
	public Pair refreshState(
			final RepositoryModel model,
			final Object operations,
			final ModelRefreshFactory refresh,
			final Defaults defaults)
			throws GitException {

		// operations must be the object createOperations returned; any other type throws
		// ClassCastException at this cast.
		return this.refresh(model, (PullRequestFetcher) operations, refresh, defaults);
	}
}
