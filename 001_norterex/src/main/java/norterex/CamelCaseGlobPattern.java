/*
 * A glob pattern whose literal pieces are matched as camel-case humps instead of exact text, by
 * overriding the two lookup hooks that the glob's segments call.
 */
package norterex;

class CamelCaseGlobPattern extends GlobPattern {
   CamelCaseGlobPattern(CamelCasePatternFactory owner, String pattern) {
      super(pattern);
   }

   @Override
   protected int matchAt(String pattern, String text, int startIndex) {
      // Rejects a start where the rest of the text is shorter than the hump pattern, which is the
      // precondition indexOfCamelCase relies on.
      return startIndex + pattern.length() <= text.length() ? CamelCasePatternFactory.indexOfCamelCase(pattern, text, startIndex) : -1;
   }

   @Override
   protected int searchFrom(String pattern, String text, int startIndex) {
      int maxStart = text.length() - pattern.length();

      // Tries each start up to the last one where the pattern still fits, and returns the match
      // end of the first that succeeds.
      for(int startAt = startIndex; startAt <= maxStart; ++startAt) {
         int matchEnd = this.matchAt(pattern, text, startAt);
         if (matchEnd >= 0) {
            return matchEnd;
         }
      }

      return -1;
   }
}
