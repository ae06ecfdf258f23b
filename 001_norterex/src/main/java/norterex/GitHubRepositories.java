/*
 * Wraps the GraphQL client taken from a GitHubApiClient to read the viewer's login, check an
 * organization by name and build a repository list. listRepositories first runs one query over the
 * user's own repositories and keys the results by repository name. It can then run a second query
 * over organization repositories, whose entries only fill names not yet present. Page sizes come
 * from three configurable integer properties, read at call time.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class GitHubRepositories {
    /**
     * The three properties are static instances, so each call reads the current value. They feed
     * the page-size arguments of listRepositories.
     */
    private static final IntegerProperty userRepositoryPageSizeProp = new UserRepositoryPageSizeProp();
    private static final IntegerProperty userOrganizationPageSizeProp = new UserOrganizationPageSizeProp();
    private static final IntegerProperty organizationRepositoryPageSizeProp = new OrganizationRepositoryPageSizeProp();

    private final @NotNull GitHubGraphQLClient api;

    public GitHubRepositories (final @NotNull GitHubApiClient connection) {
        this.api = connection.getService();
    }

    /**
     * @return the login of the API viewer, or the empty string if there is none.
     */
    public String getLogin () throws IOException {
        final String login = api.getViewerLogin();

        return StringUtils.nullToEmpty(login);
    }

    public boolean hasRepository (final String s) throws IOException {
        final ObjectHolder<String> holder = new ObjectHolder<>();
        // Returns true exactly when getOrganization returns a non-null value for the name s.
        holder.swapValue(api.getOrganization(s));
        return holder.getValue() != null;
    }

    public void removeRepository (final String s) throws IOException {
        api.checkOrganization(s);
    }

    /**
     * Fetches the repositories of the user and, if requested, adds the repositories of the user's organizations
     * that are not listed yet.
     */

    public List<GitHubRepositoryInfo> listRepositories (UrlScheme urlScheme, boolean includeUserRepositories, boolean includeUserForkedRepositories,
            boolean includeOrgUserBelongsToWithoutAdminAccess, boolean includeOrgUserHasAdminAccessTo) throws IOException {


        // Results are keyed by getGitHubRepository().getName(), and Collectors.toMap throws
        // IllegalStateException if two entries share a name. The user repository page size
        // property is read for each of the four page-size arguments.
        final Map<String, GitHubRepositoryInfo> fullNameToRepoInfo =
            api
                .listPullRequests(urlScheme,
                        includeUserRepositories,
                        includeUserForkedRepositories,
                        includeOrgUserHasAdminAccessTo,
                        userRepositoryPageSizeProp.getValue(),
                        userRepositoryPageSizeProp.getValue(),
                        userRepositoryPageSizeProp.getValue(),
                        userRepositoryPageSizeProp.getValue()
                )
                .stream()
                .collect(Collectors.toMap((repoInfo) -> repoInfo.getGitHubRepository().getName(), (t) -> t));

        // Add the organization repositories that are not listed yet
        if (includeOrgUserBelongsToWithoutAdminAccess) {
            final Map<String, GitHubRepositoryInfo> fullNameToRepoInfo2 =
                    api.listRepositories(
                                    userOrganizationPageSizeProp.getValue(),
                                    organizationRepositoryPageSizeProp.getValue(),
                                    urlScheme
                            )
                            .stream()
                            .collect(Collectors.toMap((repoInfo) -> repoInfo.getGitHubRepository().getName(), (t) -> t));

            // On a name clash, putIfAbsent keeps the first query's entry, so the organization
            // results only add repositories not already listed.
            fullNameToRepoInfo2.forEach((k, v) -> fullNameToRepoInfo.putIfAbsent(k, v));
        }

        // The order follows the map's iteration, not the order the API returned, and Stream.toList
        // returns an unmodifiable list.
        return fullNameToRepoInfo.values().stream().toList();

    }


}
