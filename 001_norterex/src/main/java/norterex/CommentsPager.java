package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Reads the comments on one changed path of a Bitbucket Server pull request. Each top-level
 * comment carries its anchor; replies are anchored to the same line.
 */
class CommentsPager extends JsonHandler
{
  private final BitBucketPullRequestService service;
  private final BitbucketServerPullRequest pullRequest;
  private final Sha1Digest baseVersionCommit;
  private final List<AbstractPullRequestActivity> activities;

  CommentsPager(@NotNull BitBucketPullRequestService service, @NotNull BitbucketServerPullRequest pullRequest,
                @NotNull Sha1Digest baseVersionCommit, @NotNull List<AbstractPullRequestActivity> activities)
  {
    this.service = service;
    this.pullRequest = pullRequest;
    this.baseVersionCommit = baseVersionCommit;
    this.activities = activities;
  }

  @Override
  public void handle(JSONObject json)
  {
    // {
    //   "id": 17,
    //   ...
    //   "anchor": {
    //     "line": 42,        --> 1-based, absent for file comments
    //     "fileType": "TO",  --> "FROM" for the old side
    //     "path": "src/a.txt"
    //   }
    // }
    JSONObject jAnchor = JsonHttpClient.getValueAt(json, "anchor", JSONObject.class);
    if (jAnchor == null) {
      return;
    }
    Long line = JsonHttpClient.getValueAt(jAnchor, "line", Long.class);
    if (line == null) {
      return;
    }

    String path = JsonHttpClient.requireValue(jAnchor, "path", String.class);
    boolean old = "FROM".equals(JsonHttpClient.getValueAt(jAnchor, "fileType", String.class));
    CommentAnchor anchor = CommentAnchor.ofPreviousLine(FsPath.fromPath(path), line.intValue(), old);

    service.parseComments(json, pullRequest, (repositoryId, id, version, digest, date, author, text, parent) -> {
      PullRequestRefEntry comment = new PullRequestRefEntry(repositoryId, id, version, baseVersionCommit, date, author, anchor, text,
                                                            pullRequest, (BaseComment)parent);
      activities.add(comment);
      return comment;
    }, null);
  }
}
