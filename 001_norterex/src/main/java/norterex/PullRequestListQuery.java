package norterex;

import com.miratra.norterex.graphql.github.SgGitHubClient;
import com.miratra.norterex.graphql.github.fragment.RepositoryResult;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Lists the repositories of the viewer in four lists: the own repositories, the own forks, the
 * repositories of the viewer's organizations that the viewer administers, and the repositories the
 * viewer collaborates on. The flags choose the lists, each list has its own page size, and each
 * transform reads the next page of every chosen list that has one. Repositories are kept by id,
 * so one found in several lists is listed once.
 */
class PullRequestListQuery implements ChildTransformer {
	private static final String QUERY =
		"query($first1: Int!, $after1: String, $with1: Boolean!, $first2: Int!, $after2: String, $with2: Boolean!, " +
		"$first3: Int!, $after3: String, $with3: Boolean!, $first4: Int!, $after4: String, $with4: Boolean!) { viewer { " +
		"owned: repositories(first: $first1, after: $after1, ownerAffiliations: [OWNER], isFork: false) @include(if: $with1) " +
		"{ totalCount pageInfo { endCursor hasNextPage } nodes { ...RepositoryResult } } " +
		"forks: repositories(first: $first2, after: $after2, ownerAffiliations: [OWNER], isFork: true) @include(if: $with2) " +
		"{ totalCount pageInfo { endCursor hasNextPage } nodes { ...RepositoryResult } } " +
		"organization: repositories(first: $first3, after: $after3, ownerAffiliations: [ORGANIZATION_MEMBER]) @include(if: $with3) " +
		"{ totalCount pageInfo { endCursor hasNextPage } nodes { ...RepositoryResult viewerPermission } } " +
		"collaborator: repositories(first: $first4, after: $after4, ownerAffiliations: [COLLABORATOR]) @include(if: $with4) " +
		"{ totalCount pageInfo { endCursor hasNextPage } nodes { ...RepositoryResult } } } } " + RepositoryResult.FRAGMENT_DEFINITION;

	private static final String[] LISTS = {"owned", "forks", "organization", "collaborator"};

	final Map<String, GitHubRepositoryInfo> pullRequests = new LinkedHashMap<>();

	private final SgGitHubClient client;
	private final UrlScheme scheme;
	private final boolean[] enabled;
	private final int[] pageSizes;
	/** the client's sink for the scopes its token lacks (AbstractGitHubHosting, GitHubRepositoryLister), not for progress */
	@Nullable
	private final Consumer<Double> progressListener;
	@Nullable
	private final Runnable errorCallback;

	PullRequestListQuery(@NotNull SgGitHubClient client, @NotNull UrlScheme scheme, boolean ownRepositories, boolean ownForks,
	                     boolean administeredOrganizationRepositories, int ownPageSize, int forkPageSize, int organizationPageSize,
	                     int collaboratorPageSize, @Nullable Consumer<Double> progressListener, @Nullable Runnable errorCallback) {
		this.client = client;
		this.scheme = scheme;
		this.enabled = new boolean[] {ownRepositories, ownForks, administeredOrganizationRepositories, ownRepositories};
		this.pageSizes = new int[] {ownPageSize, forkPageSize, organizationPageSize, collaboratorPageSize};
		this.progressListener = progressListener;
		this.errorCallback = errorCallback;
	}

	@Override
	@SneakyThrows
	public ItemSource transform(@Nullable ItemSource last) {
		ValueFlag[] previous = last != null ? (ValueFlag[])last.getItems().toArray(new ValueFlag[0]) : new ValueFlag[4];
		Map<String, Object> variables = new HashMap<>();
		boolean[] requested = new boolean[4];
		for (int i = 0; i < 4; i++) {
			requested[i] = enabled[i] && !GitHubQueries.isFinished(previous[i]);
			variables.put("first" + (i + 1), pageSizes[i]);
			variables.put("after" + (i + 1), previous[i] != null ? previous[i].value : null);
			variables.put("with" + (i + 1), requested[i]);
		}

		JSONObject viewer;
		try {
			viewer = (JSONObject)client.query(QUERY, variables).get("viewer");
		}
		catch (Exception e) {
			if (errorCallback != null) {
				errorCallback.run();
			}
			throw e;
		}

		ValueFlag[] next = new ValueFlag[4];
		for (int i = 0; i < 4; i++) {
			if (!requested[i]) {
				next[i] = new ValueFlag(previous[i] != null ? previous[i].value : null, false);
				continue;
			}
			JSONObject connection = (JSONObject)viewer.get(LISTS[i]);
			for (Object node : GitHubQueries.nodes(connection)) {
				// Of the organizations' repositories, only those the viewer administers are listed.
				if (LISTS[i].equals("organization") && !"ADMIN".equals(((JSONObject)node).get("viewerPermission"))) {
					continue;
				}
				RepositoryResult repository = RepositoryResult.fromJson((JSONObject)node);
				pullRequests.put(repository.getId(), GitHubGraphQLClient.toRepository(repository, scheme));
			}
			next[i] = GitHubQueries.pageInfo(connection);
		}

		return new QuadItemSource(next[0], next[1], next[2], next[3]);
	}
}
