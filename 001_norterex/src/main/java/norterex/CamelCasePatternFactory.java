/*
 * Builds predicates that match camel-case abbreviations: a pattern is split into humps, each
 * beginning at an upper-case letter, and the humps must match stretches of the candidate in order.
 * createPattern wraps the pattern in stars and hands it to CamelCaseGlobPattern, whose lookup
 * hooks call indexOfCamelCase. The shared INSTANCE layers this factory inside a
 * ForwardingPatternFactory and a NegationAwarePatternFactory, so a leading "!" negates the
 * pattern.
 */
package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class CamelCasePatternFactory implements PatternFactory {
   public static final PatternFactory INSTANCE = new NegationAwarePatternFactory(new ForwardingPatternFactory(new CamelCasePatternFactory()));

   private CamelCasePatternFactory() {
   }

   @Override
   @NotNull
   public Predicate createPattern(@NotNull String pattern) {
      // A null pattern throws IllegalArgumentException.
      if (pattern == null) {
         throwNullError(0);
      }

      // The humps may match anywhere in the candidate, as the glob's star segments search them.
      return new CamelCaseGlobPattern(this, "*" + pattern + "*");
   }

   /**
    * Returns the index just past the match, or -1. It expects fromIndex + pattern.length() <=
    * candidate.length(), which matchAt checks; candidateIndex + (pattern.length() - i) then stays
    * within the candidate, so every charAt is in range. Example: pattern "FoBa", candidate
    * "FooBar", fromIndex 0: hump "Fo" matches at 0, hump "Ba" fails at 2, 'o' is skipped, "Ba"
    * matches at 3, and the result is 5.
    */
   static int indexOfCamelCase(String pattern, String candidate, int fromIndex) {
      int i = 0;
      int candidateIndex = fromIndex;

      while(i < pattern.length()) {
         int nextUppercaseIndex = nextUpperCaseIndex(pattern, i);

         while(!segmentMatches(candidate, candidateIndex, pattern, i, nextUppercaseIndex)) {
            // The first hump is anchored at fromIndex; only later humps may skip ahead.
            if (i == 0) {
               return -1;
            }

            // Only lower-case candidate characters may be skipped between humps, so a hump never
            // jumps past an upper-case letter.
            if (Character.isUpperCase(candidate.charAt(candidateIndex))) {
               return -1;
            }

            ++candidateIndex;
            // Stops once the rest of the candidate is too short for the rest of the pattern.
            if (candidateIndex > candidate.length() - (pattern.length() - i)) {
               return -1;
            }
         }

         candidateIndex += nextUppercaseIndex - i;
         i = nextUppercaseIndex;
      }

      Assertions.assertTrue(candidateIndex >= 0);
      return candidateIndex;
   }

   private static boolean segmentMatches(String candidate, int candidateIndex, String pattern, int patternIndex, int nextUppercaseIndex) {
      int offs = 0;

      for(int i = patternIndex; i < nextUppercaseIndex; ++i) {
         if (!camelCharMatches(pattern.charAt(i), candidate.charAt(candidateIndex + offs++))) {
            return false;
         }
      }

      return true;
   }

   /**
    * Starts at fromIndex + 1, so the hump's own first letter is included whatever its case;
    * returns the pattern length when no further upper-case letter follows, e.g. "fooBar" from 0
    * gives 3.
    */
   private static int nextUpperCaseIndex(String pattern, int fromIndex) {
      int ucIndex;
      for(ucIndex = fromIndex + 1; ucIndex < pattern.length() && !Character.isUpperCase(pattern.charAt(ucIndex)); ++ucIndex) {
      }

      return ucIndex;
   }

   /**
    * An upper-case pattern letter must match exactly, while any other pattern character ignores
    * the candidate's case: 'b' matches 'B', but 'B' doesn't match 'b'.
    */
   private static boolean camelCharMatches(char patternChar, char candidateChar) {
      char lowercased = Character.toLowerCase(patternChar);
      return patternChar != lowercased ? patternChar == candidateChar : lowercased == Character.toLowerCase(candidateChar);
   }

   // $FF: synthetic method
   private static void throwNullError(int idx) {
      String template = "Argument %s for @NotNull parameter must not be null";
      Object[] args = new Object[]{"0"};
      String message = String.format(template, args);
      IllegalArgumentException exception = new IllegalArgumentException(message);
      throw exception;
   }
}
