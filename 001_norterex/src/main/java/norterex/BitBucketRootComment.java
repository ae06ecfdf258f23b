package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A general merge request note, not placed on a file line; it has no parent.
 */
public class BitBucketRootComment extends BitBucketAbstractComment {
  public BitBucketRootComment(@NotNull GitLabProjectId repository, long id, long sequence, @NotNull Sha1Digest commitId,
                              @NotNull Date date, @NotNull AuthorName author, @NotNull String text,
                              @NotNull BitBucketInlineComment mergeRequest) {
    super(repository, id, sequence, commitId, date, author, text, mergeRequest, null);
  }
}
