package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Reads the comment activities of one Bitbucket Server pull request page by page; the limit is
 * the number of pages. Only general comments are taken here, comments anchored to a file line are
 * read per changed path.
 */
class ActivitiesPager extends JsonHandler
{
  private final BitBucketPullRequestService service;
  private final int limit;
  private final BitbucketServerPullRequest pullRequest;
  private final Sha1Digest baseVersionCommit;
  private final List<AbstractPullRequestActivity> elements;

  ActivitiesPager(@NotNull BitBucketPullRequestService service, int limit, @NotNull BitbucketServerPullRequest pullRequest,
                  @NotNull Sha1Digest baseVersionCommit, @NotNull List<AbstractPullRequestActivity> elements)
  {
    this.service = service;
    this.limit = limit;
    this.pullRequest = pullRequest;
    this.baseVersionCommit = baseVersionCommit;
    this.elements = elements;
  }

  @Override
  public int getPriority()
  {
    return limit;
  }

  @Override
  public void handle(JSONObject json)
  {
    // {
    //   "action": "COMMENTED",
    //   "comment": { ... },
    //   "commentAnchor": { ... }  --> only for comments on a file line
    // }
    if (!"COMMENTED".equals(JsonHttpClient.getValueAt(json, "action", String.class))) {
      return;
    }
    if (JsonHttpClient.getValueAt(json, "commentAnchor", JSONObject.class) != null) {
      return;
    }

    JSONObject jComment = JsonHttpClient.requireValue(json, "comment", JSONObject.class);
    service.parseComments(jComment, pullRequest, (repositoryId, id, version, digest, date, author, text, parent) -> {
      PullRequestEntry comment = new PullRequestEntry(repositoryId, id, version, baseVersionCommit, date, author, text, pullRequest,
                                                      (BaseComment)parent);
      elements.add(comment);
      return comment;
    }, null);
  }
}
