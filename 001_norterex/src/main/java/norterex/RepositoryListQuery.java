package norterex;

import com.miratra.norterex.graphql.github.SgGitHubClient;
import com.miratra.norterex.graphql.github.fragment.RepositoryResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Lists the repositories of the viewer's organizations. Each transform reads the next page of
 * organizations, with the first page of their repositories, and the next page of repositories of
 * every organization read before that has more. Repositories are kept by id.
 */
class RepositoryListQuery implements ChildTransformer {
	private static final String REPOSITORIES =
		"repositories(first: $repositories) { totalCount pageInfo { endCursor hasNextPage } nodes { ...RepositoryResult } }";

	final Map<String, GitHubRepositoryInfo> repositories = new LinkedHashMap<>();

	private final SgGitHubClient client;
	private final int organizationPageSize;
	private final int repositoryPageSize;
	private final UrlScheme scheme;
	/** the client's sink for the scopes its token lacks (AbstractGitHubHosting, GitHubRepositoryLister), not for progress */
	@Nullable
	private final Consumer<Double> progressListener;
	@Nullable
	private final Runnable errorCallback;

	RepositoryListQuery(@NotNull SgGitHubClient client, int organizationPageSize, int repositoryPageSize, @NotNull UrlScheme scheme,
	                    @Nullable Consumer<Double> progressListener, @Nullable Runnable errorCallback) {
		this.client = client;
		this.organizationPageSize = organizationPageSize;
		this.repositoryPageSize = repositoryPageSize;
		this.scheme = scheme;
		this.progressListener = progressListener;
		this.errorCallback = errorCallback;
	}

	@Override
	@SneakyThrows
	public ItemSource transform(@Nullable ItemSource last) {
		ValueFlag organizationsPage = last != null ? ((MergedItemSource)last).head : null;
		Map<String, ValueFlag> repositoryPages = last != null ? ((MergedItemSource)last).entries : new LinkedHashMap<>();

		StringBuilder declarations = new StringBuilder("$organizations: Int!, $repositories: Int!, $after: String, $withOrganizations: Boolean!");
		StringBuilder selections = new StringBuilder(
			" viewer { organizations(first: $organizations, after: $after) @include(if: $withOrganizations) " +
			"{ pageInfo { endCursor hasNextPage } nodes { login " + REPOSITORIES + " } } }");
		Map<String, Object> variables = new HashMap<>();
		variables.put("organizations", organizationPageSize);
		variables.put("repositories", repositoryPageSize);
		variables.put("after", organizationsPage != null ? organizationsPage.value : null);
		variables.put("withOrganizations", !GitHubQueries.isFinished(organizationsPage));

		List<String> continued = new ArrayList<>();
		for (Map.Entry<String, ValueFlag> entry : repositoryPages.entrySet()) {
			if (entry.getValue().enabled) {
				int n = continued.size();
				continued.add(entry.getKey());
				declarations.append(", $login").append(n).append(": String!, $after").append(n).append(": String");
				selections.append(" o").append(n).append(": organization(login: $login").append(n).append(") { repositories(first: $repositories, after: $after")
					.append(n).append(") { totalCount pageInfo { endCursor hasNextPage } nodes { ...RepositoryResult } } }");
				variables.put("login" + n, entry.getKey());
				variables.put("after" + n, entry.getValue().value);
			}
		}

		JSONObject data;
		try {
			data = client.query("query(" + declarations + ") {" + selections + " } " + RepositoryResult.FRAGMENT_DEFINITION, variables);
		}
		catch (Exception e) {
			if (errorCallback != null) {
				errorCallback.run();
			}
			throw e;
		}

		Map<String, ValueFlag> nextRepositoryPages = new LinkedHashMap<>();
		for (int n = 0; n < continued.size(); n++) {
			JSONObject organization = (JSONObject)data.get("o" + n);
			nextRepositoryPages.put(continued.get(n), addRepositories(continued.get(n), organization != null ? (JSONObject)organization.get("repositories") : null));
		}

		ValueFlag nextOrganizationsPage = new ValueFlag(null, false);
		JSONObject viewer = (JSONObject)data.get("viewer");
		JSONObject organizations = viewer != null ? (JSONObject)viewer.get("organizations") : null;
		if (organizations != null) {
			for (Object node : GitHubQueries.nodes(organizations)) {
				String login = (String)((JSONObject)node).get("login");
				nextRepositoryPages.put(login, addRepositories(login, (JSONObject)((JSONObject)node).get("repositories")));
			}
			nextOrganizationsPage = GitHubQueries.pageInfo(organizations);
		}

		return new MergedItemSource(nextOrganizationsPage, nextRepositoryPages);
	}

	@NotNull
	private ValueFlag addRepositories(@NotNull String organization, @Nullable JSONObject connection) {
		for (Object node : GitHubQueries.nodes(connection)) {
			RepositoryResult repository = RepositoryResult.fromJson((JSONObject)node);
			repositories.put(repository.getId(), GitHubGraphQLClient.toRepository(repository, scheme));
		}
		return GitHubQueries.pageInfo(connection);
	}
}
