/*
 * Returns the opposite of AbstractPredicate's matches for the same text, where AbstractPredicate
 * is built from the given pattern.
 */
package norterex;

import java.util.function.Predicate;

public final class NegatedPattern extends AbstractPredicate {
   public NegatedPattern(Predicate pattern) {
      super(pattern);
   }

   @Override
   public boolean matches(String text) {
      return !super.matches(text);
   }

   @Override
   public boolean test(Object o) {
      return this.matches((String)o);
   }
}
