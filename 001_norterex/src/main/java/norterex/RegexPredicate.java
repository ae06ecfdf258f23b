/*
 * A predicate over a compiled regex that accepts a string when Matcher.find locates the pattern
 * anywhere in it, not only as a whole-string match; it keeps the source text and flags for
 * toString.
 */
package norterex;

import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class RegexPredicate implements Predicate {
   final Pattern pattern;
   final String source;
   final int flags;

   RegexPredicate(RegexPatternFactory owner, Pattern pattern, String source, int flags) {
      this.pattern = pattern;
      this.source = source;
      this.flags = flags;
   }

   public boolean containsMatch(String text) {
      Matcher matcher = this.pattern.matcher(text);
      return matcher.find();
   }

   @Override
   public String toString() {
      return "regex(" + this.source + ",flags=" + this.flags + ")";
   }

   @Override
   public boolean test(Object o) {
      // An argument that isn't a String throws ClassCastException.
      return this.containsMatch((String)o);
   }
}
