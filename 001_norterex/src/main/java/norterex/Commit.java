package norterex;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * A revision as seen by blame. Its hash, date and author may each be absent.
 */
public interface Commit {
  boolean isUncommitted();
  Object getSource();
  @Nullable
  String getHash();
  @Nullable
  Date getDate();
  @Nullable
  String getAuthor();
  @Nullable FsPath getAuthorPerson();

  /**
   * The first line of the message, null when the message is not known.
   */
  @Nullable
  default String getSubject() {
    return null;
  }

  /**
   * The message after its first line, null when there is none or it is not known.
   */
  @Nullable
  default String getBody() {
    return null;
  }

  /**
   * The path the file had in this revision, null when not known.
   */
  @Nullable
  default FsPath getPath() {
    return null;
  }

  /**
   * True for the boundary revision that stands for all history before the loaded range; it is
   * described as "Earlier".
   */
  default boolean isLoaded() {
    return false;
  }
}
