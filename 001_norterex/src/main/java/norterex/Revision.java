/*
 * Concrete revision with no extra content; it passes every argument unchanged to AbstractRevision
 * and keeps that class's hashing and equality.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Revision extends AbstractRevision {
  public Revision(@NotNull RepoRef repoRef, long number, long threadId, int kind, @NotNull Sha1Digest id, @NotNull Date lastModified, @NotNull AuthorName user,
                  @NotNull String nameAtCommit, CommitInfo info, @Nullable AbstractRevision parent) {
    super(repoRef, number, threadId, kind, id, lastModified, user, nameAtCommit, info, parent);
  }
}
