/*
 * Matches whole strings against glob patterns using "*", "**" and "?". The constructor normalizes
 * the pattern and splits it into a chain of segments, an optional leading literal followed by one
 * segment per wildcard that holds the literal text after it; it then checks that the segments
 * print back to the pattern. matches walks the chain left to right, each segment consuming text
 * from where the previous one ended, and finally requires the text to be used up or the last
 * segment to accept the rest. matchAt and searchFrom are the exact and searching lookups the
 * segments call, and subclasses override them to change how literal text is compared.
 */
package norterex;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public class GlobPattern implements Predicate {
   /**
    * Segments in pattern order, filled only by tokenize during construction.
    */
   private final List segments;
   private final String pattern;
   /**
    * When false, a single "*" and "?" won't match across '/'; "**" always does.
    */
   final boolean matchSeparators;

   public GlobPattern(@NotNull String pattern) {
      if (pattern == null) {
         throwNullError(2);
      }

      // By default a single "*" may match across '/' separators.
      this(pattern, true);
   }

   public GlobPattern(@NotNull String pattern, boolean matchSeparators) {
      if (pattern == null) {
         throwNullError(3);
      }

      this.segments = new LinkedList();
      // Normalizing before tokenizing means toString, equals and hashCode all use the normalized
      // text.
      pattern = normalizePattern(pattern);
      this.pattern = pattern;
      this.matchSeparators = matchSeparators;
      this.tokenize(pattern);
      StringBuilder builder = new StringBuilder();
      Iterator iterator = this.segments.iterator();

      while(iterator.hasNext()) {
         PatternSegment segment = (PatternSegment)iterator.next();
         builder.append(segment.toString());
      }

      String split = builder.toString();
      // Rebuilds the pattern from the segments' toString output; a mismatch means tokenize lost or
      // reordered text and is passed to Assertions.reportError.
      if (!pattern.equals(split)) {
         Assertions.reportError("Definition '" + pattern + "' not correctly split (result: '" + split + "')!");
      }

   }

   /**
    * Example: "*.txt" is one star segment with text ".txt"; for "a.txt" it ends at 5, the full
    * length. An empty pattern has no segments, so it matches only the empty string.
    */
   public boolean matches(String text) {
      PatternSegment lastPattern = null;
      int endAt = 0;

      PatternSegment pattern;
      int result;
      for(Iterator iterator = this.segments.iterator(); iterator.hasNext(); endAt = result) {
         pattern = (PatternSegment)iterator.next();
         lastPattern = pattern;
         result = pattern.matchEnd(text, endAt);
         if (result < 0) {
            return false;
         }
      }

      // For "a.txt.txt" the search stops at the first ".txt" (end 5), and acceptsEnd on the last
      // segment then accepts the leftover text because the string ends with ".txt".
      if (endAt == text.length()) {
         return true;
      } else {
         return lastPattern == null ? false : lastPattern.acceptsEnd(text, endAt);
      }
   }

   @Override
   public final boolean equals(Object obj) {
      // Equality goes by normalized pattern text alone, so a subclass instance with the same text
      // equals a plain GlobPattern.
      if (obj instanceof GlobPattern) {
         GlobPattern pattern = (GlobPattern)obj;
         String otherPattern = pattern.toString();
         return this.toString().equals(otherPattern);
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      return this.toString() != null ? this.toString().hashCode() : 0;
   }

   @Override
   public final String toString() {
      return this.pattern;
   }

   /**
    * Exact comparison at startIndex; returns the index just past the match, or -1.
    */
   protected int matchAt(String pattern, String text, int startIndex) {
      return !text.startsWith(pattern, startIndex) ? -1 : startIndex + pattern.length();
   }

   /**
    * Finds the first occurrence at or after startIndex and returns the index just past it, or -1.
    */
   protected int searchFrom(String pattern, String text, int startIndex) {
      int pos = text.indexOf(pattern, startIndex);
      return pos < 0 ? -1 : pos + pattern.length();
   }

   /**
    * Each round finds the earliest "*" or "?" and adds the text before it as a segment tagged with
    * the previous wildcard; "**" is consumed as one token. Example: "a?b*c" gives literal "a", a
    * question segment "b" and a star segment "c".
    */
   private void tokenize(String pattern) {
      int tokenStartedAt = 0;
      String lastToken = "";

      while(tokenStartedAt < pattern.length()) {
         int nextStarPos = pattern.indexOf("**", tokenStartedAt);
         int nextSinglePos = pattern.indexOf("*", tokenStartedAt);
         int nextQuestionPos = pattern.indexOf("?", tokenStartedAt);
         if (nextSinglePos >= 0 && (nextQuestionPos < 0 || nextQuestionPos > nextSinglePos)) {
            this.addSegment(pattern.substring(tokenStartedAt, nextSinglePos), lastToken);
            if (nextStarPos == nextSinglePos) {
               lastToken = "**";
            } else {
               lastToken = "*";
            }

            tokenStartedAt = nextSinglePos + lastToken.length();
         } else {
            // No wildcard remains, so the rest of the pattern becomes the final segment.
            if (nextQuestionPos < 0 || nextSinglePos >= 0 && nextSinglePos <= nextQuestionPos) {
               this.addSegment(pattern.substring(tokenStartedAt), lastToken);
               return;
            }

            this.addSegment(pattern.substring(tokenStartedAt, nextQuestionPos), lastToken);
            lastToken = "?";
            tokenStartedAt = nextQuestionPos + 1;
         }
      }

      // Reached when the pattern ends right after a wildcard, e.g. "a*" adds a star segment with
      // empty text that matches whatever remains.
      this.addSegment(pattern.substring(tokenStartedAt), lastToken);
   }

   /**
    * A wildcard always gets a segment, even with no text after it, because the wildcard itself
    * still has to match; only an empty leading literal is dropped.
    */
   private void addSegment(String segmentText, String prevToken) {
      PatternSegment segment;
      if (Objects.equals(prevToken, "**")) {
         // "**" crosses separators whatever matchSeparators is.
         segment = new StarSegment(this, segmentText, "**", true);
      } else if (Objects.equals(prevToken, "*")) {
         segment = new StarSegment(this, segmentText, "*", this.matchSeparators);
      } else if (Objects.equals(prevToken, "?")) {
         segment = new QuestionSegment(this, segmentText);
      } else {
         if (segmentText.isEmpty()) {
            return;
         }

         segment = new LiteralSegment(this, segmentText);
      }

      this.segments.add(segment);
   }

   private static String normalizePattern(@NotNull String pattern) {
      if (pattern == null) {
         throwNullError(4);
      }

      // Rewrites "*?" as "?*"; both match the same strings, and the fixed-width "?" then comes
      // first.
      String squashedPattern = StringUtils.replaceUntilStable(pattern, "*?", "?*");
      // Remembers a leading "**" so it can be restored after "**" is replaced with "*" below,
      // keeping a pattern that began with "**" starting with "**".
      boolean hasStartingStars = squashedPattern.startsWith("**");
      String normalizedPattern = StringUtils.replaceUntilStable(squashedPattern, "**", "*");
      if (hasStartingStars) {
         Assertions.assertTrue(normalizedPattern.startsWith("*"));
         normalizedPattern = "*" + normalizedPattern;
      }

      return normalizedPattern;
   }

   @Override
   public boolean test(Object o) {
      // An argument that isn't a String throws ClassCastException.
      return this.matches((String)o);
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
