package norterex;

/**
 * One end of a range that Patch maps: a line and column on this side and the matching line and
 * column on the other side.
 */
final class Span
{
   final int sideLine;
   final int sideCol;
   final int otherLine;
   final int otherCol;

   Span(int sideLine, int sideCol, int otherLine, int otherCol) {
      this.sideLine = sideLine;
      this.sideCol = sideCol;
      this.otherLine = otherLine;
      this.otherCol = otherCol;
   }

   @Override
   public String toString() {
      return this.sideLine + ":" + this.sideCol + " -> " + this.otherLine + ":" + this.otherCol;
   }
}
