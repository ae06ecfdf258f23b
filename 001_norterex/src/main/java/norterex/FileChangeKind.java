package norterex;

/**
 * Closed set of change kinds compared by identity, since the constructor is private.
 */
public final class FileChangeKind {
   public static final FileChangeKind ADDED = new FileChangeKind("added");
   public static final FileChangeKind DELETED = new FileChangeKind("deleted");
   public static final FileChangeKind MODIFIED = new FileChangeKind("modified");
   public static final FileChangeKind UNCHANGED = new FileChangeKind("unchanged");
   private final String label;

   private FileChangeKind(String label) {
      this.label = label;
   }

   @Override
   public String toString() {
      // The lowercase label is the text returned by toString.
      return this.label;
   }
}
