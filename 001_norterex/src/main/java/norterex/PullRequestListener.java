/*
 * A callback handed through listPullRequests to receive the pull requests that are read.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PullRequestListener {

    void notifyPullRequestsRead(@NotNull List pullRequests);
}
