/*
 * Immutable value holding three compaction settings (a context count, a minimum size and an
 * annotations flag), with value equality and a key=value string form.
 */
package norterex;

public class CompactSettings {
   /**
    * The constructor is private, so within this class this is the only instance: context 3,
    * minSize 3, no annotations.
    */
   public static final CompactSettings DEFAULT = new CompactSettings(3, 3, false);
   private final int context;
   private final int minSize;
   private final boolean annotations;

   private CompactSettings(int context, int minSize, boolean annotations) {
      this.context = context;
      this.minSize = minSize;
      this.annotations = annotations;
   }

   @Override
   public int hashCode() {
      // Combines the fields as 31*(31*context+minSize)+flag, so DEFAULT hashes to 31*96 = 2976.
      return 31 * (31 * this.context + this.minSize) + (this.annotations ? 1 : 0);
   }

   @Override
   public boolean equals(Object obj) {
      // The exact-class check means an instance of a subclass never compares equal.
      if (obj != null && obj.getClass() == CompactSettings.class) {
         CompactSettings other = (CompactSettings)obj;
         return this.context == other.context && this.minSize == other.minSize && this.annotations == other.annotations;
      } else {
         return false;
      }
   }

   @Override
   public String toString() {
      return "compactContext=" + this.context + ";compactMinSize=" + this.minSize + ";compactAnnotations=" + this.annotations;
   }

   public int getContext() {
      return this.context;
   }

   public int getMinSize() {
      return this.minSize;
   }

   public boolean hasAnnotations() {
      return this.annotations;
   }
}
