/*
 * Four fixed styles, each a cell of the file-type sprite sheet picked by a StyleKind2 index; LEFT
 * uses the second kind and RIGHT the first. The constants are built when the class initializes, so
 * IconCache.loadIcons must have run before first use, or getCell is called on null.
 */
package norterex;

public final class HighlightStyles {
  public static final HighlightStyles LEFT_STYLE = new HighlightStyles(StyleKind2.KIND_SECOND);

  public static final HighlightStyles RIGHT_STYLE = new HighlightStyles(StyleKind2.KIND_FIRST);

  public static final HighlightStyles THIRD_STYLE = new HighlightStyles(StyleKind2.KIND_THIRD);

  public static final HighlightStyles FOURTH_STYLE = new HighlightStyles(StyleKind2.KIND_FOURTH);

  private final PaintableImage style;

  private HighlightStyles(final int kind) {
    this.style = IconCache.getFileTypeIcons().getCell(0, kind);
  }

  public PaintableImage getStyle() {
    return this.style;
  }
}
