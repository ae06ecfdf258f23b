/*
 * A glob segment for "?" plus the literal text after it: it consumes exactly one character, then
 * matches the text as a LiteralSegment would.
 */
package norterex;

class QuestionSegment extends LiteralSegment {
   final GlobPattern owner2;

   QuestionSegment(GlobPattern owner, String text) {
      super(owner, text);
      this.owner2 = owner;
   }

   @Override
   public int matchEnd(String text, int endAt) {
      int result = endAt + 1;
      if (text.length() < result) {
         return -1;
      } else {
         // With matchSeparators off, that one character may not be '/'; "a?b" then rejects "a/b".
         return !this.owner2.matchSeparators && text.charAt(result - 1) == '/' ? -1 : super.matchEnd(text, result);
      }
   }

   @Override
   public String toString() {
      return "?" + this.text;
   }
}
