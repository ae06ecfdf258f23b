/*
 * Filter returned by PullRequestFilter.involving: matches a pull request whose author is the user
 * or whose labels or assignees contain the user. It adds an involves: term with the user's display
 * name to the query.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class InvolvesUserFilter implements PullRequestFilter {

    final AuthorName user;

    InvolvesUserFilter(AuthorName user) {
        this.user = user;
    }

    @Override
    public boolean matches(@NotNull GitHubPullRequest item) {
        return Objects.equals(user, item.getAuthorName()) || item.getLabels().contains(user) || item.getAssignees().contains(user);
    }

    @Override
    public void appendQueryString(@NotNull StringBuilder builder) {
        builder.append(" involves:").append( user.getDisplayName() );
    }
}
