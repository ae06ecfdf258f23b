/*
 * One range in MarkupTextBuilder's text, of one of three kinds chosen by the constructor: a styled
 * range with four flags, a named range carrying a text, or a zero-width marker carrying a newline
 * index. render picks the matching RangeListener callback by checking which kind the fields
 * describe.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class TextSpan {
   private boolean bold;
   private boolean italic;
   private boolean underline;
   private boolean strikethrough;
   /**
    * -1 for ranges and zero or more for a marker; render uses it to tell the kinds apart.
    */
   private final int newlineIndex;
   /**
    * The name of a named range; null for the other kinds, which is how render tells a named range
    * from a styled one.
    */
   private String text;

   /**
    * A styled range requires 0 <= start < end.
    */
   protected TextSpan(int start, int end, boolean bold, boolean italic, boolean underline, boolean strikethrough) {
      Assertions.assertTrue(start >= 0);
      Assertions.assertTrue(end > start);
      this.start = start;
      this.end = end;
      this.bold = bold;
      this.italic = italic;
      this.underline = underline;
      this.strikethrough = strikethrough;
      this.newlineIndex = -1;
   }

   /**
    * A zero-width marker, so end equals start.
    */
   protected TextSpan(int start, int newlineIndex) {
      Assertions.assertTrue(start >= 0);
      Assertions.assertTrue(newlineIndex >= 0);
      this.start = start;
      this.end = start;
      this.newlineIndex = newlineIndex;
   }

   /**
    * A named range, also requiring 0 <= start < end.
    */
   protected TextSpan(int start, int end, @NotNull String text) {
      if (text == null) {
         throwNullError(0);
      }

      Assertions.assertTrue(start >= 0);
      Assertions.assertTrue(end > start);
      this.start = start;
      this.end = end;
      this.text = text;
      this.newlineIndex = -1;
   }

   protected void render(@NotNull RangeListener target) {
      if (target == null) {
         throwNullError(1);
      }

      // Ranges go to handleNamedRange if named, or else to handleRangeFlags only when some style
      // is set; a range with no name and no flags renders nothing.
      if (this.start < this.end && this.newlineIndex == -1) {
         if (this.text != null) {
            target.handleNamedRange(this.start, this.end, this.text);
         } else if (this.bold || this.italic || this.underline || this.strikethrough) {
            target.handleRangeFlags(this.start, this.end, this.bold, this.italic, this.underline, this.strikethrough);
         }

      } else {
         // A marker goes to handleSpan with its newline index.
         if (this.start == this.end && this.newlineIndex >= 0) {
            target.handleSpan(this.start, this.newlineIndex);
         }

      }
   }

   // $FF: synthetic method
   private static void throwNullError(int idx) {
      // idx 1 (render's target) names argument 0; any other idx names argument 2, the
      // constructor's text.
      Object[] args = new Object[1];
      switch(idx) {
      case 1:
         args[0] = "0";
         break;
      default:
         args[0] = "2";
      }

      String message = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(message);
   }

   /**
    * Offsets into the builder's text, with end exclusive; MarkupTextBuilder.render reads them
    * directly.
    */
   final int start;
   final int end;
}
