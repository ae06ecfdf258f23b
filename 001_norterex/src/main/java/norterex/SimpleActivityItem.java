/*
 * Plain activity item with no fields of its own, so its hashing and equality are exactly those of
 * ActivityItem.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class SimpleActivityItem extends ActivityItem
{
  public SimpleActivityItem(@NotNull GitHubRepository repository,
                            @NotNull String title,
                            long id,
                            @NotNull Sha1Digest filesSha1Digest,
                            @NotNull Date createdAt,
                            @NotNull AuthorName author,
                            @NotNull String nodeId,
                            @NotNull GitHubPullRequest details)
  {
    // Always passes false for editable, unlike comment items, whose editability follows their
    // body.
    super(repository, title, id, filesSha1Digest, createdAt, author, nodeId, false, details);
  }
}
