/*
 * A pattern factory decorator that runs the pattern through StringUtils.trimChars with " ". If the
 * result starts with "!", it builds the rest through the inherited createPattern and inverts it
 * with NegatedPattern; any other pattern is built from the trimmed text unchanged.
 * CamelCasePatternFactory.INSTANCE uses it as its outermost layer.
 */
package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class NegationAwarePatternFactory extends AbstractPatternFactory {
   public NegationAwarePatternFactory(@NotNull PatternFactory factory) {
      if (factory == null) {
         throwNullError(0);
      }

      super(factory);
   }

   @Override
   @NotNull
   public Predicate createPattern(@NotNull String pattern) {
      if (pattern == null) {
         throwNullError(1);
      }

      String trimmed = StringUtils.trimChars(pattern, " ", "");
      if (trimmed.startsWith("!")) {
         // Only the first character is removed, and nothing is trimmed after it: "!*.txt" passes
         // on "*.txt", while "! x" passes on " x".
         String negatedString = trimmed.substring(1);
         return new NegatedPattern(super.createPattern(negatedString));
      } else {
         Predicate result = super.createPattern(trimmed);
         // A null result breaks the @NotNull contract and is reported as IllegalStateException.
         if (result == null) {
            throwNullError(2);
         }

         return result;
      }
   }

   // $FF: synthetic method
   private static void throwNullError(int idx) {
      // idx 2 reports a null return; 0 and 1 both name argument 0.
      String template;
      switch(idx) {
      case 2:
         template = "@NotNull method must not return null";
         break;
      default:
         template = "Argument %s for @NotNull parameter must not be null";
      }

      Object[] args;
      switch(idx) {
      case 2:
         args = new Object[0];
         break;
      default:
         args = new Object[]{"0"};
      }

      String message = String.format(template, args);
      RuntimeException exception;
      switch(idx) {
      case 2:
         exception = new IllegalStateException(message);
         break;
      default:
         exception = new IllegalArgumentException(message);
      }

      throw exception;
   }
}
