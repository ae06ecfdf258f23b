/*
 * A glob segment for "*" or "**" followed by literal text: it jumps to the first occurrence of
 * that text from where the previous segment ended, and when separators may not be crossed, it
 * fails if that occurrence starts after the next '/'.
 */
package norterex;

class StarSegment extends PatternSegment {
   private final String token;
   private final boolean matchSeparators;
   final GlobPattern owner;

   StarSegment(GlobPattern owner, String text, String token, boolean matchSeparators) {
      super(text);
      this.owner = owner;
      this.token = token;
      this.matchSeparators = matchSeparators;
   }

   @Override
   public int matchEnd(String text, int endAt) {
      // Empty text consumes nothing here; a trailing star then takes the rest through acceptsEnd,
      // since every string ends with "".
      if (this.text.isEmpty()) {
         return endAt;
      } else {
         int maxIndex;
         if (this.matchSeparators) {
            maxIndex = Integer.MAX_VALUE;
         } else {
            // 47 is '/'.
            int separatorPos = text.indexOf(47, endAt);
            maxIndex = separatorPos >= 0 ? separatorPos : Integer.MAX_VALUE;
         }

         int pos = this.owner.searchFrom(this.text, text, endAt);
         return pos - this.text.length() > maxIndex ? -1 : pos;
      }
   }

   @Override
   public boolean acceptsEnd(String text, int endAt) {
      // GlobPattern calls this only on the last segment: leftover text is accepted when the whole
      // text ends with this literal, since searchFrom may have stopped at an earlier occurrence.
      return text.endsWith(this.text);
   }

   @Override
   public String toString() {
      return this.token + this.text;
   }
}
