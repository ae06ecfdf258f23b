/*
 * Read-only line model over a computed diff that adds left and right line arrays, change and hunk
 * lists and a region index to the text lines it inherits. Position queries delegate to the
 * inherited leftPosition and rightPosition. getSide classifies a line by the sides it maps to,
 * indexOfFilter looks a key up in the index, and getStripeInfo finds the hunk covering a line. The
 * constructor rejects null lists or a null index before storing them.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiffResult extends DiffTextLines implements ChangesLineModel
{
   final int[] leftLines;
   final int[] rightLines;

   @NotNull
   private final List changes;

   @NotNull
   private final List hunks;

   @NotNull
   final RegionTable index;

   DiffResult(SegmentKind[] kinds, int[] lineIndices, int[] leftLines, int[] rightLines, String[] texts, Object[] data, @NotNull List changes, @NotNull List hunks, @NotNull RegionTable index, MergedLineDiffResult result) {
      super(kinds, lineIndices, texts, data, result, false);
      if (changes == null) {
         throwNullViolation(0);
      }

      if (hunks == null) {
         throwNullViolation(1);
      }

      if (index == null) {
         throwNullViolation(2);
      }

      this.leftLines = leftLines;
      this.rightLines = rightLines;
      // The lists are wrapped as unmodifiable views, not copied, so later edits to the caller's
      // lists still show through here.
      this.changes = Collections.unmodifiableList(changes);
      this.hunks = Collections.unmodifiableList(hunks);
      this.index = index;
   }

   @Override
   public int toDataIndex(int line) {
      return this.leftPosition(line);
   }

   @Override
   public int getNextLineIndex(int line) {
      return this.rightPosition(line);
   }

   @Override
   public SideChoice getSide(int line) {
      // A negative position means the line has no counterpart on that side, e.g. left 4 and right
      // -1 gives left. With no changes, or with no position on either side, the answer is both.
      int left = this.leftPosition(line);
      int right = this.rightPosition(line);
      if (this.changes.isEmpty()) {
         return SideChoice.both;
      } else {
         return left >= 0 ? (right >= 0 ? SideChoice.both : SideChoice.left) : (right >= 0 ? SideChoice.right : SideChoice.both);
      }
   }

   @Override
   public int indexOfFilter(LineKey key) {
      Position position = this.index.findRegion(key);
      // Returns -1 when the index holds no region for the key.
      return position != null ? position.index : -1;
   }

   @Override
   @NotNull
   public List getSegments() {
      List segments = this.hunks;
      if (segments == null) {
         throwNullViolation(4);
      }

      return segments;
   }

   @Override
   @Nullable
   public LineChange getStripeInfo(int line) {
      // Linear scan that returns the first hunk whose span from getFirstStart to getSecondEnd,
      // both inclusive, contains the line, or null if none does.
      Iterator iterator = this.hunks.iterator();

      LineChange hunk;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         hunk = (LineChange)iterator.next();
      } while(line < hunk.getFirstStart() || line > hunk.getSecondEnd());

      return hunk;
   }

   /**
    * Codes 3 and 4 report a null return value as IllegalStateException; any other code reports a
    * null argument as IllegalArgumentException naming that parameter's position.
    */
   private static void throwNullViolation(int code) {
      String message;
      switch(code) {
      case 3:
      case 4:
         message = "@NotNull method must not return null";
         break;
      default:
         message = "Argument %s for @NotNull parameter must not be null";
      }

      int argCount;
      switch(code) {
      case 3:
      case 4:
         argCount = 0;
         break;
      default:
         argCount = 1;
      }

      Object[] args = new Object[argCount];
      switch(code) {
      case 1:
         args[0] = "7";
         break;
      case 2:
         args[0] = "8";
         break;
      case 3:
      case 4:
         break;
      default:
         args[0] = "6";
      }

      String text = String.format(message, args);
      RuntimeException exception;
      switch(code) {
      case 3:
      case 4:
         exception = new IllegalStateException(text);
         break;
      default:
         exception = new IllegalArgumentException(text);
      }

      throw exception;
   }
}
