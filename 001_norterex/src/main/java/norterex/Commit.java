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
}
