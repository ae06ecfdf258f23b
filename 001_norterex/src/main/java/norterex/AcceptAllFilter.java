/*
 * Filter returned by PullRequestFilter.matchAll: accepts every pull request and adds nothing to
 * the search query string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AcceptAllFilter implements PullRequestFilter {

    @Override
    public boolean matches(@NotNull GitHubPullRequest item) {
        return true;
    }

    @Override
    public void appendQueryString(@NotNull StringBuilder builder) {
        // no-op
    }
}
