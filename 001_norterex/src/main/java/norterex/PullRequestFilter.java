/*
 * Adds a per-item match test to the query contract; involving and matchAll create the user-based
 * and accept-all implementations.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Filter for pull request queries.
 */
public interface PullRequestFilter extends PullRequestQuery {

    boolean matches(@NotNull GitHubPullRequest item);

    static PullRequestFilter involving(@NotNull AuthorName user) {
        return new InvolvesUserFilter(user);
    }

    static PullRequestFilter matchAll() {
        return new AcceptAllFilter();
    }
}
