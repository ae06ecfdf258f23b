/*
 * Builds predicates from Java regular expressions that accept a string when the expression is
 * found anywhere in it. ignoreCase true forces case-insensitive matching and false forces
 * case-sensitive; null picks case-insensitive only when lower-casing the pattern leaves it
 * unchanged. A pattern that doesn't compile yields PatternConstants.FALLBACK instead of an
 * exception.
 */
package norterex;

import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RegexPatternFactory implements PatternFactory {
   @Deprecated
   public static final PatternFactory CASE_SENSITIVE = new RegexPatternFactory(false);
   private final Boolean ignoreCase;

   public RegexPatternFactory(@Nullable Boolean ignoreCase) {
      this.ignoreCase = ignoreCase;
   }

   @Override
   @NotNull
   public Predicate createPattern(@NotNull String pattern) {
      if (pattern == null) {
         throwNullError(0);
      }

      try {
         int flags = 0;
         // Flag 2 is Pattern.CASE_INSENSITIVE. With ignoreCase null, "foo" gets it and "Foo"
         // doesn't.
         if ((this.ignoreCase == null || this.ignoreCase) && (Boolean.TRUE.equals(this.ignoreCase) || pattern.toLowerCase(Locale.ROOT).equals(pattern))) {
            flags |= 2;
         }

         Pattern javapattern = Pattern.compile(pattern, flags);
         return new RegexPredicate(this, javapattern, pattern, flags);
      } catch (PatternSyntaxException e) {
         Predicate fallback = PatternConstants.FALLBACK;
         if (fallback == null) {
            throwNullError(1);
         }

         return fallback;
      }
   }

   // $FF: synthetic method
   private static void throwNullError(int idx) {
      // idx 1 reports a null return; any other idx names argument 0.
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
