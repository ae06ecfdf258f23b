/*
 * Turns a whitespace-separated list of patterns into one predicate that accepts a string when any
 * listed pattern does; each item is built by the wrapped factory, and they are tried in list
 * order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class WhitespaceListPatternFactory implements PatternFactory {
   private final PatternFactory delegate;

   public WhitespaceListPatternFactory(@NotNull PatternFactory delegate) {
      if (delegate == null) {
         throwNullError(0);
      }

      this.delegate = delegate;
   }

   @Override
   @NotNull
   public Predicate createPattern(@NotNull String names) {
      if (names == null) {
         throwNullError(1);
      }

      // Splits on spaces, carriage returns, newlines and tabs via StringUtils.tokenize; an input
      // with no items gives an AnyOfPredicate over an empty list, which matches nothing.
      Iterable nameArray = StringUtils.tokenize(names, " \r\n\t");
      List namePatterns = new ArrayList();
      Iterator iterator = nameArray.iterator();

      while(iterator.hasNext()) {
         String item = (String)iterator.next();
         // Items reach the delegate as they are, so with a negation-aware delegate each item may
         // carry its own "!".
         namePatterns.add(this.delegate.createPattern(item));
      }

      return new AnyOfPredicate(namePatterns);
   }

   // $FF: synthetic method
   private static void throwNullError(int idx) {
      // Names argument 0 whatever idx is.
      String template = "Argument %s for @NotNull parameter must not be null";
      Object[] args = new Object[]{"0"};
      String message = String.format(template, args);
      throw new IllegalArgumentException(message);
   }
}
