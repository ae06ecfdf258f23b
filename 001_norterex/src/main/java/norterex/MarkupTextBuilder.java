/*
 * Accumulates plain text together with a list of spans for styled ranges, named ranges and
 * zero-width markers, then replays them to a RangeListener. toggleStyle closes the current styled
 * range at the text offset and flips the style flags; text gathered in pendingText becomes a named
 * range in flushPendingLine; closeSpan records a marker at the current offset. render walks the
 * spans in list order and reports the gaps between them as plain ranges.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MarkupTextBuilder {
   /**
    * render treats this list as ordered by offset, reporting a gap only when a span starts after
    * the previous span's end.
    */
   private final List spans = new ArrayList();

   /**
    * When set, the next appendText records a marker span before adding its text.
    */
   boolean pendingSpan;
   /**
    * Non-null while text for a named range is being gathered; appendText adds to it instead of to
    * the output.
    */
   StringBuilder pendingText;
   final StringBuilder text = new StringBuilder();

   /**
    * Offset where the current styled or named range began; -1 until the first toggle or flush, so
    * toggleStyle stores no span before then.
    */
   private int spanStart = -1;
   private boolean bold;
   private boolean italic;
   private boolean underline;
   private boolean strikethrough;

   MarkupTextBuilder() {
   }

   @NotNull
   public String getText() {
      String result = this.text.toString();
      if (result == null) {
         throwNullError(0);
      }

      return result;
   }

   /**
    * Example: text of length 10 with spans [style 2-5, marker at 7] reports handleRange(0,2), the
    * style span, handleRange(5,7), the marker, and then handleRange(7,10).
    */
   public void render(@NotNull RangeListener target) {
      if (target == null) {
         throwNullError(1);
      }

      int offset = 0;
      Iterator iterator = this.spans.iterator();

      while(iterator.hasNext()) {
         TextSpan span = (TextSpan)iterator.next();
         if (span.start > offset) {
            target.handleRange(offset, span.start);
         }

         span.render(target);
         offset = span.end;
      }

      if (offset < this.text.length()) {
         target.handleRange(offset, this.text.length());
      }

   }

   /**
    * A pending marker is closed first, so it sits at the offset where the new text begins.
    */
   private void appendText(String str) {
      if (this.pendingText != null) {
         this.pendingText.append(str);
      } else {
         if (this.pendingSpan) {
            this.closeSpan();
         }

         this.text.append(str);
      }
   }

   /**
    * Records a zero-width marker at the current end of the text; its second value comes from
    * StringUtils.countChar on '\n', and TextSpan asserts that it is non-negative.
    */
   final void closeSpan() {
      this.spans.add(new TextSpan(this.text.length(), StringUtils.countChar(this.text, '\n')));
      this.pendingSpan = false;
   }

   final void flushPendingLine() {
      int spacePos = this.pendingText.indexOf(" ");
      int endOfLine = this.pendingText.indexOf("\n");
      int separator = -1;
      if (spacePos >= 0) {
         separator = endOfLine >= 0 ? Math.min(spacePos, endOfLine) : spacePos;
      } else {
         separator = endOfLine;
      }

      String href;
      String str;
      // A separator at position 0 discards the whole pending text: nothing is appended and no
      // range is added.
      if (separator == 0) {
         href = "";
         str = "";
      } else if (separator > 0) {
         href = this.pendingText.substring(0, separator);
         str = this.pendingText.substring(separator + 1);
      } else if (this.pendingText.indexOf("http://") == 0) {
         href = this.pendingText.toString();
         str = this.pendingText.substring("http://".length());
      } else {
         href = this.pendingText.toString();
         str = href;
      }

      // An empty visible part adds neither text nor a span.
      if (str.length() > 0) {
         this.text.append(str);
         this.spans.add(new TextSpan(this.spanStart, this.text.length(), href));
      }

      // Clearing pendingText makes appendText write to the output again, and the next range starts
      // at the new end.
      this.pendingText = null;
      this.spanStart = this.text.length();
   }

   /**
    * True for empty text or right after a '\n'.
    */
   final boolean isAtLineStart() {
      return this.text.isEmpty() || this.text.charAt(this.text.length() - 1) == '\n';
   }

   /**
    * Each true argument flips that style. Before flipping, the range since spanStart is stored
    * with the old flags if it is non-empty and had any style. Example: a bold toggle at offset 3
    * turns bold on; a second one at offset 8 stores a bold span 3-8 and turns bold off.
    */
   final void toggleStyle(boolean bold, boolean italic, boolean underline, boolean strikethrough) {
      int offset = this.text.length();
      if (this.spanStart >= 0 && this.spanStart != offset && (this.bold || this.italic || this.underline || this.strikethrough)) {
         this.spans.add(new TextSpan(this.spanStart, offset, this.bold, this.italic, this.underline, this.strikethrough));
      }

      this.bold ^= bold;
      this.italic ^= italic;
      this.underline ^= underline;
      this.strikethrough ^= strikethrough;
      this.spanStart = offset;
   }

   /**
    * Finishes any pending named range first, then appends text from index length onward unless
    * escaped; when length reaches or passes text's length, nothing is appended.
    */
   final void appendFrom(@NotNull String text, int length, boolean escaped) {
      if (text == null) {
         throwNullError(2);
      }

      if (this.pendingText != null) {
         this.flushPendingLine();
      }

      if (!escaped && length < text.length()) {
         this.appendText(text.substring(length));
      }

   }

   // $FF: synthetic method
   private static void throwNullError(int idx) {
      // idx 1 and 2 report a null argument 0 as IllegalArgumentException; any other idx reports a
      // null return as IllegalStateException.
      String template;
      switch(idx) {
      case 1:
      case 2:
         template = "Argument %s for @NotNull parameter must not be null";
         break;
      default:
         template = "@NotNull method must not return null";
      }

      Object[] args;
      switch(idx) {
      case 1:
      case 2:
         args = new Object[]{"0"};
         break;
      default:
         args = new Object[0];
      }

      String message = String.format(template, args);
      RuntimeException exception;
      switch(idx) {
      case 1:
      case 2:
         exception = new IllegalArgumentException(message);
         break;
      default:
         exception = new IllegalStateException(message);
      }

      throw exception;
   }
}
