/*
 * One piece of a glob: matchEnd returns the index after this piece's match, or -1, and acceptsEnd
 * (false by default) lets the final piece accept text that is left over.
 */
package norterex;

public abstract class PatternSegment {
   protected final String text;

   protected abstract int matchEnd(String input, int endAt);

   protected PatternSegment(String text) {
      this.text = text;
   }

   protected boolean acceptsEnd(String text, int endAt) {
      return false;
   }
}
