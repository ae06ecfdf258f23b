/*
 * Collects items into per-index lists held in two maps, chosen by comparison side, and turns them
 * into an EditSet.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class EditSetBuilder
{
   private final Map addedByIndex = new HashMap();
   private final Map removedByIndex = new HashMap();

   /**
    * Left-side items go to the added map and all others to the removed map. Each non-negative
    * index gets its list on first use, so items for a repeated index append in call order.
    */
   public void add3(int index, @NotNull Object item, @NotNull ComparisonSide side) {
      if (item == null) {
         throwNullViolation(0);
      }

      if (side == null) {
         throwNullViolation(1);
      }

      Assertions.assertTrue(index >= 0);
      ((List)(side.isLeft() ? this.addedByIndex : this.removedByIndex).computeIfAbsent((Object)index, (key) -> {
         return new ArrayList();
      })).add(item);
   }

   public EditSet build(@NotNull Supplier labelSupplier) {
      if (labelSupplier == null) {
         throwNullViolation(2);
      }

      // Passes the builder's own maps, which the set wraps without copying, so later add3 calls
      // still show in sets already built.
      return new EditSet(this.addedByIndex, this.removedByIndex, labelSupplier);
   }

   private static void throwNullViolation(int code) {
      Object[] args = new Object[1];
      switch(code) {
      case 1:
         args[0] = "2";
         break;
      case 2:
         args[0] = "0";
         break;
      default:
         args[0] = "1";
      }

      String text = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(text);
   }
}
