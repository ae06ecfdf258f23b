package norterex;

import java.util.Comparator;

/**
 * Stateless singleton ordering entries by the full hex of their id.
 */
public class CommitIdComparator implements Comparator {
   public static final CommitIdComparator INSTANCE = new CommitIdComparator();

   private CommitIdComparator() {}

   public int compareByContentId(CommitEntry5 l, CommitEntry5 r) {
      return Comparators.compareNullable((Comparable) l.getId().toPlainString(), (Comparable) r.getId().toPlainString());
   }

   @Override
   public int compare(Object first, Object second) {
      // Any argument other than CommitEntry5 throws ClassCastException.
      return compareByContentId((CommitEntry5)first, (CommitEntry5)second);
   }
}
