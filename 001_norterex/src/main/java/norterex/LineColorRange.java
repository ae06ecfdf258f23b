/*
 * Line-background color starting at a text offset; the end offset is filled in only when the range
 * is closed.
 */
package norterex;

/*default*/ class LineColorRange {
  final ColorValue color;
  final int startOffset;
  int endOffset;

  /*default*/ LineColorRange(ColorValue color, int startOffset) {
    super();
    this.color = color;
    this.startOffset = startOffset;
  }
}
