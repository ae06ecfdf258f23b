/*
 * Maps a character range on the source side (the side opposite dstSide) of a merged line diff onto
 * the destination side, and builds the destination lines that replace it. computeRange is the
 * entry point. An empty range between lines goes to findUnchangedLine. Any other range is located
 * by findStartEdit scanning blocks forward and findEndEdit scanning backward; each yields a span
 * pairing a destination position with a source position. When both spans exist and isValidRange
 * accepts them, buildLines splices source text into the destination's edge lines; otherwise
 * computeSingleLine tries a whole-line replacement, and any step may give up with null.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class Patch
{
   /**
    * Replacement lines, each ending in a line break except possibly one that ends the destination
    * text.
    */
   private final List lines;
   /**
    * First and last destination line replaced, inclusive; buildLines raises the end by one when it
    * joins an insertion with the following destination line.
    */
   private final int startIndex;
   private final int endIndex;

   @Nullable
   public static Patch computeRange(int srcLineFrom, int srcColFrom, int srcLineTo, int srcColTo, ComparisonSide dstSide, MergedLineDiffResult result) {
      // Accepts a forward range, an empty range on one line where srcColFrom is one past srcColTo,
      // or an empty range between lines where srcLineFrom is srcLineTo + 1. For example,
      // (4,3)-(4,2) is empty but valid, while (4,3)-(4,1) throws.
      if (srcLineFrom < srcLineTo || srcLineFrom == srcLineTo && srcColFrom - 1 <= srcColTo || srcLineFrom == srcLineTo + 1) {
         // a range ending at column -1 ends at the end of the previous line
         if (srcLineTo > srcLineFrom && srcColTo == -1) {
            --srcLineTo;
            srcColTo = Integer.MAX_VALUE;
         }

         // Only the between-lines form gets here, because the column -1 adjustment runs only when
         // srcLineTo exceeds srcLineFrom and leaves it no smaller.
         if (srcLineTo < srcLineFrom) {
            return findUnchangedLine(srcLineFrom, srcLineTo, dstSide, result);
         } else {
            Span start = findStartEdit(srcLineFrom, srcColFrom, srcColTo, srcLineTo, result, dstSide);
            Span end = findEndEdit(srcLineFrom, srcLineTo, srcColTo, result, dstSide);
            // Both ends must map and form an ordered pair on each side; otherwise the whole-line
            // fallback runs, which may itself return null.
            return start != null && end != null && isValidRange(start, end, result, dstSide) ? buildPatch(start, end, dstSide, result) : computeSingleLine(srcLineFrom, srcColFrom, srcLineTo, srcColTo, dstSide, result);
         }
      } else {
         throw new BugException("invalidRange.2;srcLineFrom=" + srcLineFrom + ";srcColFrom=" + srcColFrom + ";srcLineTo=" + srcLineTo + ";srcColTo=" + srcColTo + ";dstSide=" + dstSide);
      }
   }

   private Patch(List lines, int startIndex, int endIndex) {
      this.lines = lines;
      this.startIndex = startIndex;
      this.endIndex = endIndex;
   }

   public List getLines() {
      return this.lines;
   }

   public int getStartIndex() {
      return this.startIndex;
   }

   public int getEndIndex() {
      return this.endIndex;
   }

   /**
    * Handles an empty source range in the gap before srcLineFrom. It looks for a block that is
    * empty on the source side exactly there, e.g. source 7..6 with srcLineFrom 7, and returns a
    * patch with no lines over that block's destination range, such as 10..12. Returns null when no
    * block matches.
    */
   @Nullable
   private static Patch findUnchangedLine(int srcLineFrom, int srcLineTo, ComparisonSide side, MergedLineDiffResult result) {
      ComparisonSide otherSide = side.opposite();
      // A negative srcLineTo (a gap before the first line) starts at block 0; a srcLineFrom at or
      // past the source's visible lines scans through the last block.
      int firstBlock = srcLineTo >= 0 ? result.sourceIndex(srcLineTo, otherSide) : 0;
      int lastBlock;
      if (srcLineFrom >= result.visibleLineCount(otherSide)) {
         lastBlock = result.size() - 1;
      } else {
         lastBlock = srcLineFrom >= 0 ? result.sourceIndex(srcLineFrom, otherSide) : 0;
      }

      for(int blockIndex = firstBlock; blockIndex <= lastBlock; ++blockIndex) {
         LineRange block = result.blockAt(blockIndex);
         if (block != null && block.getStart(otherSide) == srcLineFrom && block.getEnd(otherSide) == srcLineTo) {
            return new Patch(Collections.emptyList(), block.getStart(side), block.getEnd(side));
         }
      }

      return null;
   }

   // Scans the blocks forward to find where the range starts on the given side.
   @Nullable
   private static Span findStartEdit(int srcLineFrom, int srcColFrom, int srcColTo, int srcLineTo, MergedLineDiffResult result, ComparisonSide side) {
      // Returns the first position where the destination edit can begin, or null when the start
      // falls inside a changed fragment or cannot be placed.
      ComparisonSide otherSide = side.opposite();
      int firstBlock = lineStart(srcLineFrom, result, otherSide);
      int lastMatchingBlock = result.sourceIndex(srcLineTo, otherSide);
      // The window runs from the block holding srcLineFrom to the block holding srcLineTo. When
      // the range reaches the end of a line that is not the source's last visible one, it extends
      // one line further, so an empty block right after the range can anchor the start.
      int lastBlock = result.sourceIndex(srcColTo == Integer.MAX_VALUE && srcLineTo < result.visibleLineCount(otherSide) - 1 ? srcLineTo + 1 : srcLineTo, otherSide);

      for(int blockIndex = firstBlock; blockIndex <= lastBlock; ++blockIndex) {
         LineRange block = result.blockAt(blockIndex);
         if (block != null) {
            int otherStart = block.getStart(otherSide);
            int otherEnd = block.getEnd(otherSide);
            int sideStart = block.getStart(side);
            int sideEnd = block.getEnd(side);
            // Blocks past the one holding srcLineTo count only when they are empty on the source
            // side, and the edit then begins at that block's start.
            if (blockIndex > lastMatchingBlock) {
               if (otherStart > otherEnd) {
                  return new Span(sideStart, 0, otherStart, 0);
               }
            } else {
               Assertions.assertTrue(otherStart <= srcLineTo);
               // An empty source block needs no column work: the edit starts at the top of the
               // block on both sides.
               if (otherStart > otherEnd) {
                  return new Span(sideStart, 0, otherStart, 0);
               }

               int lineNumber = result.lineNumber(blockIndex, otherSide);
               if (lineNumber != -1) {
                  // When the block's line number lies before otherStart, or equals it while the
                  // range starts at column 0, the edit begins at the block's start.
                  if (lineNumber < otherStart || lineNumber == otherStart && srcColFrom == 0) {
                     int visibleCount = result.visibleLineCount(side);
                     // A destination block that begins past the visible lines cannot hold a start.
                     // The span is then anchored one past the last character of the last
                     // destination line and at the last character of the source line before the
                     // block; the asserts require that the block sits empty at the very end.
                     if (sideStart < visibleCount) {
                        return new Span(sideStart, 0, otherStart, 0);
                     }

                     Assertions.assertTrue(sideEnd == visibleCount - 1);
                     Assertions.assertTrue(otherStart >= 1);
                     int prevLine = otherStart - 1;
                     String sideText = result.lineText(result.sourceIndex(Math.max(0, sideEnd), side), side);
                     String otherText = result.lineText(result.sourceIndex(prevLine, otherSide), otherSide);
                     return new Span(sideEnd, sideText.length(), prevLine, otherText.length() - 1);
                  }

                  // For an empty destination block the edit starts at its top. If lineNumber is
                  // not past srcLineFrom, a range starting mid-line has nowhere to map and gives
                  // null.
                  if (sideStart > sideEnd) {
                     if (lineNumber > srcLineFrom) {
                        return new Span(sideStart, 0, lineNumber, 0);
                     }

                     if (srcColFrom != 0) {
                        return null;
                     }

                     Assertions.assertTrue(lineNumber == srcLineFrom);
                     return new Span(sideStart, 0, lineNumber, 0);
                  }

                  // The edit then begins on the destination line after the block, or gives null
                  // when the block already reaches the destination's last line.
                  if (lineNumber == otherEnd && srcColFrom == 0) {
                     if (sideEnd >= result.lineCount(side) - 1) {
                        return null;
                     }

                     return new Span(sideEnd + 1, 0, lineNumber, 0);
                  }

                  // Otherwise the start is resolved through the block's inline fragments; without
                  // any fragments nothing can be aligned, so the result is null.
                  List notes = result.lineNotesAt(blockIndex);
                  if (notes == null) {
                     return null;
                  }

                  // startCol is srcColFrom only when lineNumber is srcLineFrom and 0 otherwise, so
                  // on other lines no fragment on the same line counts as before the start.
                  int startCol = selectIfEqual(lineNumber, srcLineFrom, srcColFrom);
                  // Fragments are visited in order, and lanes are line offsets from the block
                  // start. A fragment starting before the range start is skipped only if it also
                  // ends by then (its end is exclusive); a fragment straddling the start gives
                  // null. E.g. with otherStart 10 and lineNumber and srcLineFrom both 11 at column
                  // 5, a fragment at lane 1 covering columns 2 to 4 ends by column 5 and is
                  // skipped. The first fragment starting at or after the start gives the span,
                  // using the first segment of its parent for the destination position.
                  for (LaneSegment note : (List<LaneSegment>)notes) {
                     LaneSegment startPoint = note.getOwner().getFirstSegment();
                     LaneSegment endPoint = note.getOwner().getLastSegment();
                     int startLine = otherStart + startPoint.getLane();
                     int endLine = otherStart + endPoint.getLane();
                     int noteStartCol = startPoint.getStart();
                     if (startLine <= srcLineFrom && (startLine != srcLineFrom || noteStartCol < startCol)) {
                        if (endLine <= srcLineFrom && (endLine != srcLineFrom || startCol >= endPoint.getEnd())) {
                           continue;
                        }

                        return null;
                     }

                     LaneSegment sideStartPoint = note.getOwner().getParent().getFirstSegment();
                     int sideLine = sideStart + sideStartPoint.getLane();
                     return new Span(sideLine, sideStartPoint.getStart(), lineNumber, noteStartCol);
                  }
               }
            }
         }
      }

      return null;
   }

   // Scans the blocks backward to find where the range ends on the given side.
   @Nullable
   private static Span findEndEdit(int srcLineFrom, int srcLineTo, int srcColTo, MergedLineDiffResult result, ComparisonSide side) {
      // Mirror of findStartEdit. It walks the same block window from the last block back and
      // returns where the destination edit ends, or null when the end falls inside a fragment or
      // cannot be placed.
      ComparisonSide otherSide = side.opposite();
      int firstBlock = lineStart(srcLineFrom, result, otherSide);
      int lastMatchingBlock = result.sourceIndex(srcLineTo, otherSide);
      int lastBlock = result.sourceIndex(srcColTo == Integer.MAX_VALUE && srcLineTo < result.visibleLineCount(otherSide) - 1 ? srcLineTo + 1 : srcLineTo, otherSide);

      for(int blockIndex = lastBlock; blockIndex >= firstBlock; --blockIndex) {
         LineRange block = result.blockAt(blockIndex);
         if (block != null) {
            int otherStart = block.getStart(otherSide);
            int otherEnd = block.getEnd(otherSide);
            int sideStart = block.getStart(side);
            int sideEnd = block.getEnd(side);
            if (blockIndex > lastMatchingBlock) {
               // An empty source block ends the edit at column -1 of the destination line just
               // after the block.
               if (otherStart > otherEnd) {
                  return new Span(sideEnd + 1, -1, otherStart, -1);
               }
            } else {
               Assertions.assertTrue(otherStart <= srcLineTo);
               if (otherStart > otherEnd) {
                  return new Span(sideEnd + 1, -1, otherStart, -1);
               }

               int lineNumber = result.lineNumber(blockIndex, otherSide);
               if (lineNumber != -1) {
                  String otherText = result.lineText(blockIndex, otherSide);
                  // Here the range covers the block's last source line through its final non-break
                  // character. For example, "abc\r\n" has a trimmed length of 3, so any srcColTo
                  // of 2 or more qualifies, and the edit ends at the last character of both final
                  // lines.
                  if (lineNumber > otherEnd || lineNumber == otherEnd && srcColTo >= trimmedLength(otherText) - 1) {
                     String sideText = result.lineText(result.sourceIndex(Math.max(0, sideEnd), side), side);
                     int visibleCount = result.visibleLineCount(side);
                     // A destination block beyond the visible lines ends one past the last
                     // character instead, the same anchor findStartEdit uses for such blocks.
                     if (sideStart < visibleCount) {
                        return new Span(sideEnd, sideText.length() - 1, otherEnd, otherText.length() - 1);
                     }

                     Assertions.assertTrue(sideEnd == visibleCount - 1);
                     Assertions.assertTrue(otherStart >= 1);
                     return new Span(sideEnd, sideText.length(), otherEnd, otherText.length() - 1);
                  }

                  // For an empty destination block the edit ends on the last character of the
                  // destination line before it, or at line -1 and column -1 when the block is at
                  // the top. On the range's last line, ending short of the final non-break
                  // character gives null, except at column -1.
                  if (sideStart > sideEnd) {
                     int prevLine = sideStart - 1;
                     int prevCol = prevLine >= 0 ? result.lineText(result.sourceIndex(prevLine, side), side).length() - 1 : -1;
                     if (lineNumber < srcLineTo) {
                        return new Span(prevLine, prevCol, lineNumber, otherText.length() - 1);
                     }

                     if (srcColTo != -1 && srcColTo < trimmedLength(otherText) - 1) {
                        return null;
                     }

                     Assertions.assertTrue(lineNumber == srcLineTo);
                     return new Span(prevLine, prevCol, lineNumber, otherText.length() - 1);
                  }

                  // A srcColTo of Integer.MAX_VALUE - 1 on the block's first source line ends the
                  // edit at column -1 of the destination block's start.
                  if (lineNumber == otherStart && srcColTo == Integer.MAX_VALUE - 1) {
                     return new Span(sideStart, -1, lineNumber, otherText.length() - 1);
                  }

                  List notes = result.lineNotesAt(blockIndex);
                  if (notes == null) {
                     return null;
                  }

                  // endCol is srcColTo only on the range's last line; on an earlier line it is
                  // Integer.MAX_VALUE, so no fragment on that line counts as ending past the
                  // range.
                  int endCol = limitIfNotEqual(lineNumber, srcLineTo, srcColTo);
                  // Fragments are visited last to first. A fragment ending after the range end is
                  // skipped only if it also starts after it, and one straddling the end gives
                  // null. The first fragment ending at or before the range end gives the span,
                  // using the last segment of its parent (exclusive end minus one) for the
                  // destination.
                  for (LaneSegment note : (List<LaneSegment>)CollectionUtils.reversedCopy(notes)) {
                     LaneSegment startPoint = note.getOwner().getFirstSegment();
                     LaneSegment endPoint = note.getOwner().getLastSegment();
                     int startLine = otherStart + startPoint.getLane();
                     int endLine = otherStart + endPoint.getLane();
                     int noteEndCol = endPoint.getEnd() - 1;
                     if (endLine >= srcLineTo && (endLine != srcLineTo || noteEndCol > endCol)) {
                        if (startLine >= srcLineTo && (startLine != srcLineTo || endCol < startPoint.getStart())) {
                           continue;
                        }

                        return null;
                     }

                     LaneSegment sideEndPoint = note.getOwner().getParent().getLastSegment();
                     int lane = sideEndPoint.getLane();
                     int sideLine = block.getStart(side) + lane;
                     return new Span(sideLine, sideEndPoint.getEnd() - 1, lineNumber, noteEndCol);
                  }
               }
            }
         }
      }

      return null;
   }

   private static int selectIfEqual(int line, int targetLine, int col) {
      return line == targetLine ? col : 0;
   }

   /**
    * The assert requires line not to pass targetLine, since a column limit only makes sense up to
    * the range's last line.
    */
   private static int limitIfNotEqual(int line, int targetLine, int col) {
      Assertions.assertTrue(line <= targetLine);
      return line == targetLine ? col : Integer.MAX_VALUE;
   }

   // Length of the text without trailing line breaks.
   private static int trimmedLength(String text) {
      int length;
      // Strips any mix of trailing '\r' and '\n', e.g. "ab\n\n" gives 2; all-break text gives 0.
      for(length = text.length(); length > 0 && isLineEnd(text, length - 1); --length) {
      }

      return length;
   }

   private static boolean isLineEnd(String text, int index) {
      char ch = text.charAt(index);
      return ch == '\r' || ch == '\n';
   }

   private static int lineStart(int line, MergedLineDiffResult result, ComparisonSide side) {
      int blockIndex;
      if (line == 0) {
         blockIndex = 0;
      } else {
         blockIndex = result.sourceIndex(line, side);
      }

      return blockIndex;
   }

   /**
    * Fallback for a range covering exactly one whole source line, from column 0 to
    * Integer.MAX_VALUE - 1 or beyond. If the block holding that line has equal length on both
    * sides, the line is paired with the destination line at the same offset and replaced whole;
    * any other range or block shape gives null.
    */
   @Nullable
   private static Patch computeSingleLine(int srcLineFrom, int srcColFrom, int srcLineTo, int srcColTo, ComparisonSide side, @NotNull MergedLineDiffResult result) {
      if (result == null) {
         throwNullViolation(0);
      }

      if (srcLineFrom == srcLineTo && srcColFrom == 0 && srcColTo >= Integer.MAX_VALUE - 1) {
         int line = srcLineFrom;
         ComparisonSide otherSide = side.opposite();
         // srcLineFrom equals srcLineTo here, so the loop examines a single block.
         int firstBlock = result.sourceIndex(srcLineTo, otherSide);
         int lastBlock = result.sourceIndex(srcLineFrom, otherSide);

         for(int blockIndex = firstBlock; blockIndex <= lastBlock; ++blockIndex) {
            LineRange block = result.blockAt(blockIndex);
            if (block != null && block.getLength(otherSide) == block.getLength(side)) {
               int otherStart = block.getStart(otherSide);
               int otherEnd = block.getEnd(otherSide);
               if (otherStart <= line && line <= otherEnd) {
                  int sideLine = block.getStart(side) + line - otherStart;
                  String otherText = result.lineText(result.sourceIndex(line, otherSide), otherSide);
                  String sideText = result.lineText(result.sourceIndex(sideLine, side), side);
                  // Both spans run from column 0 to the last character of their line.
                  return buildPatch(new Span(sideLine, 0, line, 0), new Span(sideLine, sideText.length() - 1, line, otherText.length() - 1), side, result);
               }
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Packs the triple from buildLines (lines, first and last destination line) into a Patch, and
    * passes null through when the lines cannot be built.
    */
   @Nullable
   private static Patch buildPatch(@NotNull Span start, @NotNull Span end, @NotNull ComparisonSide side, @NotNull MergedLineDiffResult result) {
      if (start == null) {
         throwNullViolation(1);
      }

      if (end == null) {
         throwNullViolation(2);
      }

      if (side == null) {
         throwNullViolation(3);
      }

      if (result == null) {
         throwNullViolation(4);
      }

      CacheKey built = buildLines(start, end, result, side);
      if (built == null) {
         return null;
      } else {
         List patchLines = (List)built.first;
         int startIndex = (Integer)built.second;
         int endIndex = (Integer)built.third;
         return new Patch(patchLines, startIndex, endIndex);
      }
   }

   @Nullable
   private static CacheKey buildLines(Span start, Span end, MergedLineDiffResult result, @NotNull ComparisonSide side) {
      if (side == null) {
         throwNullViolation(5);
      }

      // The first source line keeps the destination text before start.sideCol, middle source lines
      // are copied whole, and the last keeps the destination text after end.sideCol. Entries are
      // then split so each holds one line. The result is the lines, start.sideLine and the last
      // destination line consumed.
      LineView sideView = result.viewFor(side);
      LineView otherView = result.viewFor(side.opposite());
      ArrayList merged = new ArrayList();
      // endLine grows by one when an insertion is joined with the destination line at
      // start.sideLine.
      int endLine = end.sideLine;

      for(int otherLine = start.otherLine; otherLine <= end.otherLine; ++otherLine) {
         // The start columns feed substring directly, so they must not be negative.
         Assertions.assertTrue(start.sideCol >= 0 && start.otherCol >= 0);
         if (otherLine == end.otherLine) {
            String sideText = sideView.text(start.sideLine);
            String otherText = otherView.text(end.otherLine);
            String prefix;
            if (otherLine == start.otherLine) {
               // When start and end share a source line, the result is the destination prefix plus
               // the source slice from start.otherCol to end.otherCol inclusive. E.g. destination
               // "foo bar\n" with start.sideCol 4 and source "xyz\n" columns 0..2 gives "foo xyz".
               prefix = sideText.substring(0, start.sideCol) + otherText.substring(start.otherCol, end.otherCol + 1);
            } else {
               prefix = otherText.substring(0, end.otherCol + 1);
            }

            String endText;
            String line;
            if (start.sideLine <= end.sideLine) {
               endText = sideView.text(end.sideLine);
               // Appends the destination text after end.sideCol. With end.sideCol 6 on "foo bar\n"
               // that is "\n", giving "foo xyz\n"; an end column of -1 keeps the whole line.
               line = prefix + (end.sideCol < endText.length() ? endText.substring(end.sideCol + 1) : "");
               // A result with no break that is not the destination's last line would run into the
               // next line, so the destination side's separator, or "\n", is added. If the
               // source's last line has no break either, the patch is refused with null.
               if (end.sideLine < result.lineCount(side) - 1 && !LineEndings.endsWithNewline(line)) {
                  if (!LineEndings.endsWithNewline(otherView.text(end.otherLine))) {
                     return null;
                  }

                  String separator = side.isLeft() ? result.getLeftLineSeparator() : result.getRightLineSeparator();
                  line = line + (separator != null ? separator : "\n");
               }

               merged.add(line);
            } else {
               // For an empty destination range (start after end), a prefix ending in a break is a
               // whole line; otherwise it is joined with the destination line at start.sideLine,
               // which the patch then replaces too.
               if (LineEndings.endsWithNewline(prefix)) {
                  merged.add(prefix);
               } else {
                  endText = sideView.text(start.sideLine);
                  line = prefix + endText;
                  merged.add(line);
                  ++endLine;
               }
            }
         } else if (otherLine == start.otherLine) {
            String sideText = sideView.text(start.sideLine);
            String otherText = otherView.text(start.otherLine);
            // The first of several source lines is the destination text before start.sideCol
            // followed by the rest of the source line.
            merged.add(sideText.substring(0, start.sideCol) + otherText.substring(start.otherCol));
         } else {
            merged.add(otherView.text(otherLine));
         }
      }

      // split entries that contain a line break before their last character
      ArrayList splitLines = new ArrayList();
      int count = merged.size();

      for(int i = 0; i < count; ++i) {
         String text = (String)merged.get(i);
         if (!text.isEmpty()) {
            // Searching '\n' before '\r' keeps a "\r\n" ending whole, since its '\n' is the last
            // character. Only the first break splits, e.g. "a\nb\n" becomes "a\n" and "b\n", and
            // empty entries are dropped.
            int breakIndex = text.indexOf(10);
            if (breakIndex == -1) {
               breakIndex = text.indexOf(13);
            }

            if (breakIndex == -1) {
               // An entry without a break is allowed only as the final entry and only when it ends
               // the destination text.
               Assertions.assertTrueStrict(i == count - 1, "properLineEndings2.1");
               Assertions.assertTrueStrict(endLine == result.lineCount(side) - 1, "properLineEndings2.2");
               splitLines.add(text);
            } else if (breakIndex == text.length() - 1) {
               splitLines.add(text);
            } else {
               splitLines.add(text.substring(0, breakIndex + 1));
               splitLines.add(text.substring(breakIndex + 1));
            }
         }
      }

      // CacheKey carries the three values as first, second and third, which buildPatch unpacks.
      return new CacheKey(splitLines, start.sideLine, endLine);
   }

   private static boolean isValidRange(Span start, Span end, MergedLineDiffResult result, ComparisonSide side) {
      return (start.otherLine < end.otherLine || start.otherLine == end.otherLine && start.otherCol <= end.otherCol + 1) && (start.sideLine < end.sideLine || start.sideLine == end.sideLine && start.sideCol <= end.sideCol + 1 || start.sideLine == 0 && end.sideLine == -1 || start.sideLine == end.sideLine + 1 && start.sideCol == 0 && end.sideCol == result.lineText(result.sourceIndex(end.sideLine, side), side).length() - 1);
   }

   private static void throwNullViolation(int code) {
      Object[] args = new Object[1];
      switch(code) {
      case 1:
         args[0] = "0";
         break;
      case 2:
         args[0] = "1";
         break;
      case 3:
         args[0] = "2";
         break;
      case 4:
      case 5:
         args[0] = "3";
         break;
      default:
         args[0] = "5";
      }

      String text = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(text);
   }
}
