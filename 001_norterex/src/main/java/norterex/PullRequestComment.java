/*
 * A top-level pull request comment that passes every argument to PullRequestCommentBase with a
 * null parent, so getParent returns null for these.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class PullRequestComment extends PullRequestCommentBase
{

  public PullRequestComment(@NotNull GitLabProjectId provider, long id, long version, @NotNull Sha1Digest commit, @NotNull Date lastModified,
                            @NotNull AuthorName filter, @NotNull String label, @NotNull HostedPullRequest comment)
  {
    super(provider, id, version, commit, lastModified, filter, label, comment, null);
  }
}
