/*
 * Immutable value holding an old and a new object id, either of which may be null, plus a comment
 * and a time.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReflogRecord {
  @Nullable
  private final Sha1Digest newId;
  @Nullable
  private final Sha1Digest oldId;
  @NotNull
  private final String comment;
  private final long time;

  public ReflogRecord(@Nullable Sha1Digest newId, @Nullable Sha1Digest oldId, @NotNull String comment, long time) {
    this.newId = newId;
    this.oldId = oldId;
    this.comment = comment;
    this.time = time;
  }

  @Override
  public String toString() {
    // The fields print in the order newId, oldId, time, comment; a null id prints as null.
    return "newId=" + this.newId + ";oldId=" + this.oldId + ";time=" + this.time + ";comment=" + this.comment;
  }

  @Nullable
  public Sha1Digest getNewId() {
    return this.newId;
  }

  @Nullable
  public Sha1Digest getOldId() {
    return this.oldId;
  }

  @NotNull
  public String getComment() {
    return this.comment;
  }

  public long getTime() {
    return this.time;
  }
}
