/*
 * Parses a delimiter-separated list of glob patterns and accepts a string when any of them matches
 * it. The constructor splits and trims the definitions, drops empty entries, builds one
 * GlobPattern per entry and combines them in an AnyOfPredicate. matches and test both go through
 * that combined predicate.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class DelimitedPatternList implements Predicate {
   private final List patterns;
   private final Predicate combined;

   public DelimitedPatternList(@NotNull String definitions, char delimiter) {
      if (definitions == null) {
         throwNullError(0);
      }

      this.patterns = new ArrayList();
      // StringTokenizer treats runs of delimiters as one and skips them at the ends; e.g. "a.txt,
      // ,*.log" with ',' yields "a.txt", " " (trimmed to empty and dropped) and "*.log".
      StringTokenizer tokenizer = new StringTokenizer(definitions, String.valueOf(delimiter));

      while(tokenizer.hasMoreTokens()) {
         String name = tokenizer.nextToken().trim();
         if (name.length() > 0) {
            this.patterns.add(new GlobPattern(name));
         }
      }

      // A definition string with no non-blank entries gives an empty list, so nothing matches.
      this.combined = new AnyOfPredicate(this.patterns);
   }

   public boolean matches(String input) {
      return this.combined.test(input);
   }

   @Override
   public boolean test(Object o) {
      // An argument that isn't a String throws ClassCastException.
      return this.matches((String)o);
   }

   // $FF: synthetic method
   private static void throwNullError(int idx) {
      // idx 1 reports a null return as IllegalStateException; any other idx reports a null
      // argument 0 as IllegalArgumentException.
      String template;
      switch(idx) {
      case 1:
         template = "@NotNull method must not return null";
         break;
      default:
         template = "Argument %s for @NotNull parameter must not be null";
      }

      Object[] args;
      switch(idx) {
      case 1:
         args = new Object[0];
         break;
      default:
         args = new Object[]{"0"};
      }

      String message = String.format(template, args);
      RuntimeException exception;
      switch(idx) {
      case 1:
         exception = new IllegalStateException(message);
         break;
      default:
         exception = new IllegalArgumentException(message);
      }

      throw exception;
   }
}
