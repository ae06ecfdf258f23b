package norterex;

import com.miratra.norterex.graphql.github.SgGitHubClient;
import com.miratra.norterex.graphql.github.fragment.PullRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Searches pull requests with a GitHub search query ("is:pr is:open repo:..."), one page per
 * transform. Every page takes one attempt from the counter; when none is left, the search stops
 * with PageLimitException.
 */
class IssueCommentListQuery implements ChildTransformer {
	private static final String QUERY =
		"query($q: String!, $first: Int!, $after: String, $limit: Int!) { search(query: $q, type: ISSUE, first: $first, after: $after) " +
		"{ pageInfo { endCursor hasNextPage } nodes { ...PullRequest } } } " + PullRequest.FRAGMENT_DEFINITIONS;

	final List<GitHubPullRequest> comments = new ArrayList<>();

	private final SgGitHubClient client;
	private final String query;
	private final int limit;
	private final RetryCounter counter;
	@Nullable
	private final Runnable errorCallback;

	IssueCommentListQuery(@NotNull SgGitHubClient client, @NotNull String query, int limit, @NotNull RetryCounter counter,
	                      @Nullable Runnable errorCallback) {
		this.client = client;
		this.query = query;
		this.limit = limit;
		this.counter = counter;
		this.errorCallback = errorCallback;
	}

	@Override
	@SneakyThrows
	public ItemSource transform(@Nullable ItemSource last) {
		if (!counter.tryAcquire()) {
			throw new PageLimitException();
		}

		Map<String, Object> variables = new HashMap<>();
		variables.put("q", query);
		variables.put("first", limit);
		variables.put("after", GitHubGraphQLClient.getEndCursor(last, page -> ((SingleFieldSource)page).field));
		variables.put("limit", limit);
		JSONObject search;
		try {
			search = (JSONObject)client.query(QUERY, variables).get("search");
		}
		catch (Exception e) {
			if (errorCallback != null) {
				errorCallback.run();
			}
			throw e;
		}

		for (Object node : GitHubQueries.nodes(search)) {
			// Search results that are no pull requests come as empty objects.
			if (node != null && ((JSONObject)node).get("id") != null) {
				GitHubPullRequest pullRequest = GitHubGraphQLClient.toPullRequest(PullRequest.fromJson((JSONObject)node));
				if (pullRequest != null) {
					comments.add(pullRequest);
				}
			}
		}
		return new SingleFieldSource(GitHubQueries.pageInfo(search));
	}
}
