package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The split pane of a two-way compare view. Creating its content creates the model's two sides and
 * status bar; the sides read their top controls and trim lines from this owner.
 */
final class DiffGroupOwner extends SashSplitPane {
  final CompareModel model;
  final boolean leftAligned;
  final boolean showLines;
  private final boolean readOnly;
  private final DiffColorScheme colorScheme;
  private final FontSettings fontSettings;

  /**
   * stacked gives the initial layout. The only call site passes showLines and stacked a second
   * time as showLinesToo and stackedToo.
   */
  DiffGroupOwner(
      @NotNull CompareModel model,
      boolean sliderVisible,
      boolean readOnly,
      boolean leftAligned,
      boolean showLines,
      boolean stacked,
      @NotNull DiffColorScheme colorScheme,
      @NotNull FontSettings fontSettings,
      boolean showLinesToo,
      boolean stackedToo,
      @NotNull CompareExecutorContext context) {
    super(sliderVisible, colorScheme);
    this.model = model;
    this.readOnly = readOnly;
    this.leftAligned = leftAligned;
    this.showLines = showLines;
    this.colorScheme = colorScheme;
    this.fontSettings = fontSettings;
    setStacked(stacked);
  }

  @Override
  @NotNull
  protected Control createLeftControl(@NotNull Composite parent) {
    model.leftPane = new LeftSidePane(this, "Left", parent, new ChangeRowColorizer(false), fontSettings, new DiffCounts(), colorScheme);
    return model.leftPane.getComposite();
  }

  @Override
  @NotNull
  protected Control createRightControl(@NotNull Composite parent) {
    model.rightPane = new ComparePaneAdapter(this, "Right", parent, new ChangeRowColorizer(true), fontSettings, new DiffCounts(), colorScheme);
    return model.rightPane.getComposite();
  }

  @Override
  @NotNull
  protected ConnectorPanel createContentView(@NotNull Composite parent) {
    ConnectorPanel connector = new ConnectorPanel(colorScheme, parent);
    // A read-only view offers no buttons for taking changes over.
    connector.setDrawButtons(!readOnly);
    return connector;
  }

  @Override
  @Nullable
  protected Control createBottomControl(@NotNull Composite parent) {
    model.statusBar = new CompareStatusBar(parent);
    return model.statusBar.getControl();
  }

  /**
   * The model adapts its panes to the new layout, then the layout listeners hear of it.
   */
  @Override
  protected void onLayoutChanged() {
    model.updateLayout();
    for (MergerLayoutListener step : (Iterable<MergerLayoutListener>) model.mergeSteps) {
      step.onMergerChanged();
    }
  }

  /**
   * Shades each line of a side by the change that it belongs to, as the stripe beside it marks
   * it: lines only the right side has as added, lines only the left side has as removed.
   */
  private final class ChangeRowColorizer extends ColorSchemeBase {
    private final boolean right;

    ChangeRowColorizer(boolean right) {
      super(colorScheme);
      this.right = right;
    }

    @Override
    @Nullable
    public Color getCellColor(int row, RowModel rowModel, boolean isFocused, boolean isSelected, boolean hasFocus) {
      Color color = super.getCellColor(row, rowModel, isFocused, isSelected, hasFocus);
      TreeNode2 node = (TreeNode2) rowModel.getRow(row);
      if (color != null || node == null) {
        return color;
      }
      LineChangeKind kind = (LineChangeKind) ((PairedChange) node.getValue()).getContent();
      if (kind.isModified()) {
        return colorScheme.getChangedBackground(false);
      }
      if (kind.isInserted()) {
        return right ? colorScheme.getAddedBackground(false) : colorScheme.getRemovedBackground(false);
      }
      return null;
    }
  }
}
