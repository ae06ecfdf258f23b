package norterex;

import com.miratra.norterex.graphql.github.SgGitHubClient;
import com.miratra.norterex.graphql.github.fragment.IssueNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Reads the open issues of a repository, most recently updated first, and hands each page to the
 * consumer as soon as it arrives. A failed page, or a raised flag, ends the reading; a failure is
 * only reported through the error callback.
 */
class PullRequestStreamQuery implements ChildTransformer {
	private static final String QUERY =
		"query($owner: String!, $name: String!, $first: Int!, $after: String) { repository(owner: $owner, name: $name) " +
		"{ issues(first: $first, after: $after, states: [OPEN], orderBy: {field: UPDATED_AT, direction: DESC}) " +
		"{ pageInfo { endCursor hasNextPage } nodes { ...IssueNode } } } } " + IssueNode.FRAGMENT_DEFINITION;

	private final SgGitHubClient client;
	private final String owner;
	private final String name;
	private final int limit;
	private final Consumer<List<IssueSummary>> consumer;
	@Nullable
	private final Runnable errorCallback;
	@Nullable
	private final Flag progressMonitor;

	PullRequestStreamQuery(@NotNull SgGitHubClient client, @NotNull String owner, @NotNull String name, int limit,
	                       @NotNull Consumer<List<IssueSummary>> consumer, @Nullable Runnable errorCallback, @Nullable Flag progressMonitor) {
		this.client = client;
		this.owner = owner;
		this.name = name;
		this.limit = limit;
		this.consumer = consumer;
		this.errorCallback = errorCallback;
		this.progressMonitor = progressMonitor;
	}

	@Override
	public ItemSource transform(@Nullable ItemSource last) {
		if (progressMonitor != null && progressMonitor.isRaised()) {
			return new SingleValueSource(null);
		}

		Map<String, Object> variables = new HashMap<>();
		variables.put("owner", owner);
		variables.put("name", name);
		variables.put("first", limit);
		variables.put("after", GitHubGraphQLClient.getEndCursor(last, page -> ((SingleValueSource)page).value));
		JSONObject issues;
		try {
			JSONObject repository = (JSONObject)client.query(QUERY, variables).get("repository");
			issues = repository != null ? (JSONObject)repository.get("issues") : null;
		}
		catch (Exception e) {
			if (errorCallback != null) {
				errorCallback.run();
			}
			return new SingleValueSource(null);
		}

		List<IssueSummary> chunk = new ArrayList<>();
		for (Object node : GitHubQueries.nodes(issues)) {
			IssueSummary issue = GitHubGraphQLClient.toIssue(IssueNode.fromJson((JSONObject)node));
			if (issue != null) {
				chunk.add(issue);
			}
		}
		consumer.accept(chunk);
		return new SingleValueSource(GitHubQueries.pageInfo(issues));
	}
}
