/*
 * Callback receiving each batch of direction-wrapped pull requests while readPullRequests is still
 * reading.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PullRequestsReadListener {
    void notifyPullRequestsRead(@NotNull List<RepositoryPullRequest> prs);
}
