/*
 * Singleton ordering of comment rows by date; compare casts both raw arguments and forwards to
 * compareByDate, which delegates to Comparators.compareNullable.
 */
package norterex;

import java.util.Comparator;

/**
 * Raw Comparator; any non-CommentRow argument throws ClassCastException.
 */
public final class CommitDateComparator implements Comparator {
  public static final CommitDateComparator INSTANCE = new CommitDateComparator();

  /**
   * Private, so INSTANCE is the only instance.
   */
  private CommitDateComparator() {
  }

  public int compareByDate(final CommentRow first, final CommentRow second) {
    return Comparators.compareNullable(first.getDate(), second.getDate());
  }

  @Override
  public int compare(final Object first, final Object second) {
    return compareByDate((CommentRow) first, (CommentRow) second);
  }
}
