package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a two-way compare view. Its rows carry the changes of that side, so the typed
 * accessors here return PairedChange; the ruler beside the text is a LineNumberRuler.
 */
public abstract class SidePane extends AbstractStripeTree {

  protected SidePane(
      @NotNull String name,
      @NotNull Composite parent,
      @NotNull RowStyler rowStyler,
      @NotNull FontSettings fontSettings,
      @NotNull DiffCounts positions,
      @NotNull CompareColorScheme colorScheme) {
    super(name, parent, rowStyler, fontSettings, positions, colorScheme);
  }

  /**
   * The change at the caret, or the adjacent change when the caret is on an unchanged block.
   */
  @Nullable
  public final PairedChange getCurrentChange() {
    return (PairedChange) getCurrentNode();
  }

  @Nullable
  public final PairedChange getNextChange() {
    return (PairedChange) getSelectedNode();
  }

  @Nullable
  public final PairedChange getPreviousChange() {
    return (PairedChange) findNextNode();
  }

  /**
   * The labels that the line-number ruler shows.
   */
  @NotNull
  public final LineLabelProvider getLabelProvider() {
    return ((LineNumberRuler) getIndicator()).getLabels();
  }

  /**
   * Drops the stripes of the previous content; new content brings its own.
   */
  public final void reset() {
    setHighlights(null, null);
  }

  /**
   * Scrolls so that the given line is the top line.
   */
  public final void setTopLine(int line) {
    scrollByLines(line - getTextWidget().getTopIndex());
  }

  /**
   * Both panes of a view keep the same horizontal position.
   */
  public final int getPosition() {
    return getTextWidget().getHorizontalPixel();
  }
}
