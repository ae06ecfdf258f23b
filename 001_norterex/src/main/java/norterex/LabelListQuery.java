package norterex;

import com.miratra.norterex.graphql.github.SgGitHubClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Lists the branches of a repository, 100 per transform.
 */
class LabelListQuery implements ChildTransformer {
	private static final String QUERY =
		"query($owner: String!, $name: String!, $after: String) { repository(owner: $owner, name: $name) " +
		"{ refs(refPrefix: \"refs/heads/\", first: 100, after: $after) { pageInfo { endCursor hasNextPage } nodes { name } } } }";

	final List<CommitRef3> labels = new ArrayList<>();

	private final SgGitHubClient client;
	private final GitHubRepository repository;
	@Nullable
	private final Runnable errorCallback;

	LabelListQuery(@NotNull SgGitHubClient client, @NotNull GitHubRepository repository, @Nullable Runnable errorCallback) {
		this.client = client;
		this.repository = repository;
		this.errorCallback = errorCallback;
	}

	@Override
	@SneakyThrows
	public ItemSource transform(@Nullable ItemSource last) {
		Map<String, Object> variables = new HashMap<>();
		variables.put("owner", repository.getOwnerLower());
		variables.put("name", repository.getDisplayName());
		variables.put("after", GitHubGraphQLClient.getEndCursor(last, page -> ((SingleHeaderSource)page).header));
		JSONObject refs;
		try {
			JSONObject jRepository = (JSONObject)client.query(QUERY, variables).get("repository");
			refs = jRepository != null ? (JSONObject)jRepository.get("refs") : null;
		}
		catch (Exception e) {
			if (errorCallback != null) {
				errorCallback.run();
			}
			throw e;
		}

		for (Object node : GitHubQueries.nodes(refs)) {
			labels.add(CommitRef3.branchRef((String)((JSONObject)node).get("name")));
		}
		return new SingleHeaderSource(GitHubQueries.pageInfo(refs));
	}
}
