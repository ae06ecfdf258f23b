/*
 * Immutable pair of maps recording added and removed entries, plus a supplier for a label.
 * EditSetBuilder fills the maps, and the package-private constructor wraps them as read-only
 * views. sameContent compares two sets by their maps alone.
 */
package norterex;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class EditSet
{
   /**
    * Shared set with two empty maps, created in the static block below.
    */
   public static final EditSet EMPTY;
   private final Map addedMap;
   private final Map removedMap;
   @NotNull
   private final Supplier labelSupplier;

   /**
    * Label suppliers play no part, so two sets with equal maps but different labels count as the
    * same content.
    */
   public static boolean sameContent(EditSet first, EditSet second) {
      return Objects.equals(first.addedMap, second.addedMap) && Objects.equals(first.removedMap, second.removedMap);
   }

   EditSet(Map added, Map removed, @NotNull Supplier labelSupplier) {
      if (labelSupplier == null) {
         throwNullViolation(0);
      }

      // These are read-only views over the given maps, so changes made through the original maps
      // remain visible here.
      this.addedMap = Collections.unmodifiableMap(added);
      this.removedMap = Collections.unmodifiableMap(removed);
      this.labelSupplier = labelSupplier;
   }

   public Map getAdded() {
      return this.addedMap;
   }

   public Map getRemoved() {
      return this.removedMap;
   }

   /**
    * True only when both maps are empty.
    */
   public boolean isEmpty() {
      return this.addedMap.isEmpty() && this.removedMap.isEmpty();
   }

   @NotNull
   public Supplier getLabelSupplier() {
      Supplier supplier = this.labelSupplier;
      if (supplier == null) {
         throwNullViolation(1);
      }

      return supplier;
   }

   static {
      EMPTY = new EditSet(Collections.emptyMap(), Collections.emptyMap(), () -> {
         return "";
      });
   }

   /**
    * Code 1 reports a null return value as IllegalStateException; any other code reports the null
    * argument as IllegalArgumentException.
    */
   private static void throwNullViolation(int code) {
      String message;
      switch(code) {
      case 1:
         message = "@NotNull method must not return null";
         break;
      default:
         message = "Argument %s for @NotNull parameter must not be null";
      }

      int argCount;
      switch(code) {
      case 1:
         argCount = 0;
         break;
      default:
         argCount = 1;
      }

      Object[] args = new Object[argCount];
      switch(code) {
      case 1:
         break;
      default:
         args[0] = "2";
      }

      String text = String.format(message, args);
      RuntimeException exception;
      switch(code) {
      case 1:
         exception = new IllegalStateException(text);
         break;
      default:
         exception = new IllegalArgumentException(text);
      }

      throw exception;
   }
}
