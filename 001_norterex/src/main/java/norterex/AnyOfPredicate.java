/*
 * Combines predicates into one that accepts a value when any of them does, trying them in list
 * order and stopping at the first match; an empty list accepts nothing.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public final class AnyOfPredicate implements Predicate {
   private final List patterns;

   public AnyOfPredicate(List patterns) {
      // Copies the list, so later changes to the caller's list don't affect matching.
      this.patterns = new ArrayList(patterns);
   }

   @Override
   public boolean test(Object t) {
      Iterator iterator = this.patterns.iterator();

      Predicate pattern;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         pattern = (Predicate)iterator.next();
      } while(!pattern.test(t));

      return true;
   }
}
