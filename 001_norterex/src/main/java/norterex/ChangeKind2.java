package norterex;

/**
 * Closed set of change kinds compared by identity, since the constructor is private.
 */
public final class ChangeKind2 {
   public static final ChangeKind2 ADDED = new ChangeKind2("added");
   public static final ChangeKind2 DELETED = new ChangeKind2("deleted");
   public static final ChangeKind2 MODIFIED = new ChangeKind2("modified");
   public static final ChangeKind2 UNCHANGED = new ChangeKind2("unchanged");
   private final String label;

   private ChangeKind2(String label) {
      this.label = label;
   }

   @Override
   public String toString() {
      // The lowercase label is the text returned by toString.
      return this.label;
   }
}
