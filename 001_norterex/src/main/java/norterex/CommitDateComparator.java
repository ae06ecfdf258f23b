package norterex;

import java.util.Comparator;

/**
 * Raw Comparator; any non-CommitNode2 argument throws ClassCastException.
 */
public final class CommitDateComparator implements Comparator {
  public static final CommitDateComparator INSTANCE = new CommitDateComparator();

  private CommitDateComparator() {
  }

  public int compareByDate(final CommitNode2 first, final CommitNode2 second) {
    // Dates are declared non-null, so the nullable compare only guards misbehaving
    // implementations.
    return Comparators.compareNullable(first.getDate(), second.getDate());
  }

  @Override
  public int compare(final Object first, final Object second) {
    return compareByDate((CommitNode2) first, (CommitNode2) second);
  }
}
