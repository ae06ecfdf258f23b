package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The names Bitbucket (cloud) uses for its pull requests, and a lookup of the pull requests a
 * refresh selected.
 */
public class BitbucketProviderNames {
	public static final ChangeGroup providerNames = new ChangeGroup("Bitbucket",
			"pull request", "pull requests", "Pull Request", "Pull Requests",
			"Pr", "Decline");

	/**
	 * The selected pull request whose key is the given pull request ref key, or null.
	 */
	@Nullable
	public static RepositoryPullRequest findPullRequest(@NotNull HostingDataCache state, @NotNull String key) {
		final Set selected = state.getSelectedRefs();
		if (selected == null) {
			return null;
		}
		for (DirectedRelation relation : (Set<DirectedRelation>) selected) {
			if (relation instanceof RepositoryPullRequest pullRequest && PullRequestRef.matchesKey(relation.getEdge().getConfig(), key)) {
				return pullRequest;
			}
		}
		return null;
	}
}
