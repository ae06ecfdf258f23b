package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Callback receiving the pull requests read from the server.
 */
public interface BitbucketServerPullRequestsListener
{
  /**
   * Notification of pull requests that were read.
   *
   * @param pullRequests The pull requests.
   */
  void notifyPullRequestsRead( @NotNull List pullRequests );
}
