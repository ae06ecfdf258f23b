/*
 * Orders NoteEntry objects by the full hex string of their keys, through one shared instance.
 */
package norterex;

import java.util.Comparator;

public class CommitIdComparator implements Comparator {
   public static final CommitIdComparator INSTANCE = new CommitIdComparator();

   private CommitIdComparator() {}

   public int compareByContentId(NoteEntry l, NoteEntry r) {
      // Entries whose keys give the same hex string compare as 0, even when their other fields
      // differ.
      return Comparators.compareNullable((Comparable) l.getKey().toPlainString(), (Comparable) r.getKey().toPlainString());
   }

   @Override
   public int compare(Object first, Object second) {
      // Any argument other than NoteEntry throws ClassCastException.
      return compareByContentId((NoteEntry)first, (NoteEntry)second);
   }
}
