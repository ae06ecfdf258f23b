package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Reads the pull requests of one Bitbucket Server repository page by page; the limit is the number
 * of pages. Pull requests whose sides are not branches are skipped.
 */
class PullRequestsPager extends JsonHandler
{
  private final BitBucketPullRequestService service;
  private final int limit;
  private final List<BitbucketServerPullRequest> pullRequests;
  private final BitbucketServerPullRequestsListener readListener;

  PullRequestsPager(@NotNull BitBucketPullRequestService service, int limit, @NotNull List<BitbucketServerPullRequest> pullRequests,
                    @Nullable BitbucketServerPullRequestsListener readListener)
  {
    this.service = service;
    this.limit = limit;
    this.pullRequests = pullRequests;
    this.readListener = readListener;
  }

  @Override
  public int getPriority()
  {
    return limit;
  }

  @Override
  public void handle(JSONObject json)
  {
    BitbucketServerPullRequest pullRequest = service.parsePullRequest(json);
    if (pullRequest != null) {
      pullRequests.add(pullRequest);
    }
  }

  /**
   * Called after each page; the listener gets a copy of everything read so far.
   */
  @Override
  public void close()
  {
    if (readListener != null) {
      readListener.notifyPullRequestsRead(new ArrayList<>(pullRequests));
    }
  }
}
