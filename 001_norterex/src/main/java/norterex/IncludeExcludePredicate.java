/*
 * Accepts a string that matches at least one include pattern and none of the exclude patterns. An
 * empty include list lets everything in, and an empty exclude list rejects nothing. Both lists are
 * kept as passed rather than copied, so later changes by the caller affect matching.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class IncludeExcludePredicate implements Predicate {
   private final List includes;
   private final List excludes;

   protected IncludeExcludePredicate(List include, List exclude) {
      this.includes = include;
      this.excludes = exclude;
   }

   /**
    * Includes are checked first. Example with glob predicates, includes [*.java] and excludes
    * [*Test.java]: "A.java" passes, "ATest.java" fails on the exclude, and "A.txt" fails on the
    * include.
    */
   public boolean matches(String text) {
      if (this.includes.size() > 0 && !this.anyMatch(text, this.includes)) {
         return false;
      } else {
         return this.excludes.size() <= 0 || !this.anyMatch(text, this.excludes);
      }
   }

   /**
    * Tests the patterns in order and stops at the first that accepts the text; a null text throws
    * here only when the list being checked is non-empty.
    */
   private boolean anyMatch(@NotNull String text, @NotNull List patterns) {
      if (text == null) {
         throwNullError(0);
      }

      if (patterns == null) {
         throwNullError(1);
      }

      Iterator iterator = patterns.iterator();

      Predicate pattern;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         pattern = (Predicate)iterator.next();
      } while(!pattern.test(text));

      return true;
   }

   @Override
   public boolean test(Object o) {
      return this.matches((String)o);
   }

   // $FF: synthetic method
   private static void throwNullError(int idx) {
      // idx 1 names argument 1; any other idx names argument 0.
      String template = "Argument %s for @NotNull parameter must not be null";
      Object[] args;
      switch(idx) {
      case 1:
         args = new Object[]{"1"};
         break;
      default:
         args = new Object[]{"0"};
         break;
      }

      String message = String.format(template, args);
      throw new IllegalArgumentException(message);
   }
}
