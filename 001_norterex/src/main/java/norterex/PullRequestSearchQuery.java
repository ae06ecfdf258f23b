package norterex;

import com.miratra.norterex.graphql.github.SgGitHubClient;
import com.miratra.norterex.graphql.github.fragment.Author;
import com.miratra.norterex.graphql.github.fragment.IssueComment;
import com.miratra.norterex.graphql.github.fragment.PullRequestReviewComment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Reads the comments of a batch of pull requests: the conversation comments and the comments of
 * the review threads. Each transform reads the next page of every list that has one, for all pull
 * requests in one request. Every request takes one attempt from the counter; when none is left,
 * reading stops with PageLimitException.
 */
class PullRequestSearchQuery implements ChildTransformer {
	final List<ActivityItem> pullRequests = new ArrayList<>();

	private final SgGitHubClient client;
	private final GitHubRepository repository;
	private final List<String> ids;
	private final Map<String, GitHubPullRequest> idToPullRequest;
	private final Function<GitHubPullRequest, Sha1Digest> commitOf;
	private final int limit;
	private final RetryCounter counter;
	@Nullable
	private final Runnable errorCallback;

	/**
	 * @param commitOf the commit that the comments of a pull request refer to
	 */
	PullRequestSearchQuery(@NotNull SgGitHubClient client, @NotNull GitHubRepository repository, @NotNull List<String> ids,
	                       @NotNull Map<String, GitHubPullRequest> idToPullRequest, @NotNull Function<GitHubPullRequest, Sha1Digest> commitOf,
	                       int limit, @NotNull RetryCounter counter, @Nullable Runnable errorCallback) {
		this.client = client;
		this.repository = repository;
		this.ids = ids;
		this.idToPullRequest = idToPullRequest;
		this.commitOf = commitOf;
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

		Map<String, ValueFlag> lastComments = last != null ? ((MapPairSource)last).firstMap : new HashMap<>();
		Map<String, ValueFlag> lastThreads = last != null ? ((MapPairSource)last).secondMap : new HashMap<>();

		StringBuilder declarations = new StringBuilder("$limit: Int!");
		StringBuilder selections = new StringBuilder();
		Map<String, Object> variables = new HashMap<>();
		variables.put("limit", limit);
		List<String> requested = new ArrayList<>();
		// Finished lists keep their page info, so they are not read again.
		Map<String, ValueFlag> nextComments = new HashMap<>(lastComments);
		Map<String, ValueFlag> nextThreads = new HashMap<>(lastThreads);
		for (String id : new LinkedHashSet<>(ids)) {
			ValueFlag comments = lastComments.get(id);
			ValueFlag threads = lastThreads.get(id);
			if (GitHubQueries.isFinished(comments) && GitHubQueries.isFinished(threads)) {
				continue;
			}

			int n = requested.size();
			requested.add(id);
			declarations.append(", $id").append(n).append(": ID!, $c").append(n).append(": String, $t").append(n)
				.append(": String, $ic").append(n).append(": Boolean!, $it").append(n).append(": Boolean!");
			selections.append(" p").append(n).append(": node(id: $id").append(n).append(") { ... on PullRequest {")
				.append(" comments(first: $limit, after: $c").append(n).append(") @include(if: $ic").append(n)
				.append(") { pageInfo { endCursor hasNextPage } nodes { ...IssueComment } }")
				.append(" reviewThreads(first: $limit, after: $t").append(n).append(") @include(if: $it").append(n)
				.append(") { pageInfo { endCursor hasNextPage } nodes { comments(first: 100) { nodes { ...PullRequestReviewComment } } } } } }");
			variables.put("id" + n, id);
			variables.put("c" + n, comments != null ? comments.value : null);
			variables.put("t" + n, threads != null ? threads.value : null);
			variables.put("ic" + n, !GitHubQueries.isFinished(comments));
			variables.put("it" + n, !GitHubQueries.isFinished(threads));
		}

		if (requested.isEmpty()) {
			return new MapPairSource(nextComments, nextThreads);
		}

		JSONObject data;
		try {
			data = client.query("query(" + declarations + ") {" + selections + " } " + IssueComment.FRAGMENT_DEFINITION + " " +
			                    PullRequestReviewComment.FRAGMENT_DEFINITION + " " + Author.FRAGMENT_DEFINITION, variables);
		}
		catch (Exception e) {
			if (errorCallback != null) {
				errorCallback.run();
			}
			throw e;
		}

		for (int n = 0; n < requested.size(); n++) {
			String id = requested.get(n);
			GitHubPullRequest pullRequest = idToPullRequest.get(id);
			JSONObject node = (JSONObject)data.get("p" + n);
			if (node == null || pullRequest == null) {
				continue;
			}

			JSONObject comments = (JSONObject)node.get("comments");
			if (comments != null) {
				for (Object comment : GitHubQueries.nodes(comments)) {
					ActivityItem item = GitHubGraphQLClient.toIssueComment(IssueComment.fromJson((JSONObject)comment), repository, pullRequest, commitOf);
					if (item != null) {
						pullRequests.add(item);
					}
				}
				nextComments.put(id, GitHubQueries.pageInfo(comments));
			}

			JSONObject threads = (JSONObject)node.get("reviewThreads");
			if (threads != null) {
				for (Object thread : GitHubQueries.nodes(threads)) {
					for (Object comment : GitHubQueries.nodes((JSONObject)((JSONObject)thread).get("comments"))) {
						ActivityItem item = GitHubGraphQLClient.toReviewComment(PullRequestReviewComment.fromJson((JSONObject)comment), repository, pullRequest, commitOf);
						if (item != null) {
							pullRequests.add(item);
						}
					}
				}
				nextThreads.put(id, GitHubQueries.pageInfo(threads));
			}
		}
		return new MapPairSource(nextComments, nextThreads);
	}
}
