/*
 * Draws a tree or table cell as an optional check box, an optional icon and text, and toggles the
 * box on left clicks. measureItem must run before paintItem for the same element. It stores the
 * element's icon, text size and total width, which paintItem then reuses for layout and for
 * mirroring. An ItemTextRenderer built from the model measures and draws the text. Check state,
 * editability and box color come from the SelectionState given to installListener; without one, no
 * box is drawn.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TreeCellPainter {
  private final CellIconProvider model;

  private final ItemTextRenderer sizer;
  @Nullable
  private SelectionState styleProvider;
  @Nullable
  private BackgroundPainter prePainter;
  @Nullable
  private BackgroundPainter postPainter;
  /**
   * Icon of the element last passed to measureItem, which paintItem draws.
   */
  @Nullable
  private PaintableImage icon;
  @Nullable
  private Point textSize;
  /**
   * Full width from the last measureItem, used to right-align mirrored cells.
   */
  private int textWidth;
  private int lastIndex;

  @NotNull
  public static Rectangle drawCell(@Nullable Event event, @NotNull Rectangle bounds, @Nullable PaintableImage icon, @NotNull TriState state, boolean editable, boolean isTreeItem, @Nullable Color color) {
    if (Platform2.isWindows()) {
      ++bounds.x;
    } else if (Platform2.isLinux() && !isTreeItem && event != null) {
      bounds.x += 2 * WidgetUtils.getDpiFactor(event.display);
    }

    int x = bounds.x;
    if (Platform2.isMacOs()) {
      x += 3;
    }

    int boxSize = 0;
    if (event != null && !state.isUndefined()) {
      GC gc = event.gc;
      boxSize = CheckBoxRenderer.getBoxSize(gc);
      int antialias = WidgetUtils.enableAntialias(gc);
      // The GC colors and antialias setting are restored in finally, so box painting leaves the GC
      // as it found it.
      Color background = gc.getBackground();
      Color foreground = gc.getForeground();

      try {
        CheckBoxRenderer.paintBox(gc, x, bounds.y, bounds.height, state, editable, (Control)event.widget, color);
      } finally {
        WidgetUtils.setAntialiasSafe(gc, antialias);
        gc.setForeground(foreground);
        gc.setBackground(background);
      }

      x += boxSize;
    }

    if (icon == null) {
      return new Rectangle(bounds.x, bounds.y, boxSize, boxSize);
    } else {
      // The gap is added only when a box was drawn.
      if (!state.isUndefined() && event != null) {
        x += 4 * WidgetUtils.getDpiFactor(event.display);
      }

      if (event != null) {
        icon.paint(x, bounds.y, bounds.height, event.gc);
      }

      return new Rectangle(bounds.x, bounds.y, x + icon.getWidth() - bounds.x, Math.max(bounds.height, boxSize));
    }
  }

  public TreeCellPainter(@NotNull CellIconProvider model) {
    this.model = model;
    this.sizer = new ItemTextRenderer(model);
  }

  public void measureItem(@NotNull Event event, @NotNull Object element) {
    // Passing true keeps this element's icon for the following paintItem.
    Point cellSize = this.measureCell(event.gc, element, true);
    int textOffset = cellSize.x + 4;
    this.textSize = this.sizer.measureItem(element, textOffset, event);
    // Text width is capped at 5000 pixels.
    this.textSize.x = Math.min(this.textSize.x, 5000);
    int height = cellSize.y;
    if (Platform2.isWindows()) {
      height += 3;
    }

    // Only raises the event's height, never lowers it.
    event.height = Math.max(height, event.height);
    event.width = this.textSize.x;
    // The text gap and the Linux table padding apply only when there is a box or an icon. Example:
    // box 4+13, icon 16 and text 100 give 137 before adjustWidth.
    if (cellSize.x > 0) {
      event.width += textOffset;
      if (Platform2.isLinux() && event.widget instanceof Table) {
        event.width += 2 * WidgetUtils.getDpiFactor(event.display);
      }
    }

    event.width = adjustWidth(event.width, event.display);
    this.textWidth = event.width;
  }

  public void paintItem(@NotNull Event event, @NotNull Object element) {
    this.lastIndex = event.index;
    // The pre- and post-painters run only when needsCustomPaint reports false.
    boolean paintDecorations = !WidgetUtils.needsCustomPaint(event);
    int x = event.x;
    Rectangle itemBounds = ItemTextRenderer.getItemBounds(event);
    if (paintDecorations && this.prePainter != null) {
      this.prePainter.paint(event, element, itemBounds);
    }

    if (this.model.isMirrored()) {
      // Places the measured content so that it ends at the item's right edge.
      x = itemBounds.x + itemBounds.width - this.textWidth;
      if (Platform2.isLinux()) {
        x -= 2 + WidgetUtils.getDpiFactor(event.display);
      }
    }

    Rectangle cellBounds = new Rectangle(x, event.y, event.width, event.height);
    TriState state = this.getStyle(element);
    Rectangle drawn = drawCell(event, cellBounds, this.icon, state, this.isEditable(element), event.item instanceof TreeItem, this.getBackgroundColor(element, state));
    int textX = drawn.x + drawn.width;
    // A 4-pixel scaled gap follows a drawn box or icon; macOS adds 2 pixels when nothing was
    // drawn.
    if (drawn.width > 0) {
      textX += 4 * WidgetUtils.getDpiFactor(event.display);
    } else if (Platform2.isMacOs()) {
      textX += 2;
    }

    // Centers the text vertically, clamped to 0 when the text is taller than the row.
    int textYOffset = Math.max(0, (event.height - this.textSize.y) / 2);
    int availableWidth = itemBounds.width - textX + 2 * event.x - drawn.x;
    boolean isTableItem = event.item instanceof TableItem && !this.model.isMirrored();
    this.sizer.drawItem(textX, event.y + textYOffset, availableWidth, isTableItem, event);
    if (paintDecorations && this.postPainter != null) {
      this.postPainter.paint(event, element, itemBounds);
    }

  }

  public void dispose() {
    this.sizer.dispose();
  }

  /**
   * Also stores selectionState for painting, so the box appears only after this call.
   */
  public void installListener(@NotNull AbstractNodeTree tree, @NotNull SelectionState selectionState) {
    this.styleProvider = selectionState;
    // Toggles the check box when the left button is pressed inside it.
    tree.setMouseListener((Listener) mouseEvent -> {
      // Only left-button presses that are not already consumed count.
      if (mouseEvent.button == 1 && mouseEvent.doit) {
        Pair cell = tree.getCellAt(new Point(mouseEvent.x, mouseEvent.y));
        if (cell != null) {
          Object element = cell.first;
          if (!this.getStyle(element).isUndefined()) {
            if (this.isEditable(element)) {
              Rectangle cellBounds = (Rectangle) cell.second;
              Point point = new Point(mouseEvent.x - cellBounds.x, mouseEvent.y - cellBounds.y);
              // Before hit-testing, the click point is shifted by five pixels on each axis on
              // macOS and by one on Linux.
              if (Platform2.isMacOs()) {
                --point.x;
                --point.y;
                --point.x;
                --point.y;
                --point.x;
                --point.y;
                --point.x;
                --point.y;
                --point.x;
                --point.y;
              } else if (Platform2.isLinux()) {
                --point.x;
                --point.y;
              }

              GC gc = new GC(tree.getTree());
              int boxSize = CheckBoxRenderer.getBoxSize(gc);
              gc.dispose();
              // The box is centered vertically. Example: cell height 20 and box 14 give boxTop 3,
              // so y from 3 to 17 hits the box.
              int boxTop = Math.max(0, (cellBounds.height - boxSize) / 2);
              if (point.x >= 0 && point.y >= boxTop) {
                if (point.x > boxSize || point.y > boxTop + boxSize) {
                  return;
                }

                // Marks the press consumed, so this listener's doit check ignores it from then on.
                selectionState.setState(element);
                tree.getTree().redraw(cellBounds.x, cellBounds.y, cellBounds.width, cellBounds.height, true);
                mouseEvent.doit = false;
                return;
              }

            }
          }
        }
      }
    });
  }

  @Nullable
  public String getTooltipText(@NotNull Object element, @NotNull Point point) {
    return this.sizer.getLinkAt(element, point);
  }

  @NotNull
  public Point computeSize(@NotNull GC gc, @NotNull Object element, @NotNull Control control) {
    Point cellSize = this.measureCell(gc, element, false);
    Point textExtent = this.sizer.measureObject(element, control);
    int width = cellSize.x + 4 + textExtent.x + 2;
    int height = Math.max(cellSize.y, textExtent.y);
    return new Point(width, height);
  }

  /**
   * Example: on Windows with dpi factor 2 this adds 2+4+6=12; macOS adds 3, and other platforms
   * add one factor.
   */
  private static int adjustWidth(int width, Display display) {
    if (Platform2.isWindows()) {
      width += 2;
      int dpiFactor = WidgetUtils.getDpiFactor(display);
      width += 2 * dpiFactor;
      width += 3 * dpiFactor;
    } else if (Platform2.isMacOs()) {
      width += 3;
    } else {
      int dpiFactor = WidgetUtils.getDpiFactor(display);
      width += dpiFactor;
    }

    return width;
  }

  public void setHandler(@NotNull TextElider elider) {
    this.sizer.setEllipsizer(elider);
  }

  public void setPostPainter(@Nullable BackgroundPainter painter) {
    this.postPainter = painter;
  }

  @NotNull
  private TriState getStyle(@NotNull Object element) {
    if (this.styleProvider == null) {
      TriState undefined = TriState.UNDEFINED;
      return undefined;
    } else {
      TriState state = this.styleProvider.getState(element);
      return state;
    }
  }

  private boolean isEditable(@NotNull Object element) {
    if (this.styleProvider == null) {
      return false;
    } else {
      // Requires a defined state and a true result from isChecked.
      return !this.styleProvider.getState(element).isUndefined() && this.styleProvider.isChecked(element);
    }
  }

  @Nullable
  private Color getBackgroundColor(@NotNull Object element, @NotNull TriState state) {
    // A color is available only when the provider also implements CellColorProvider.
    return this.styleProvider instanceof CellColorProvider ? ((CellColorProvider)this.styleProvider).getColor(element, state) : null;
  }

  @NotNull
  private Point measureCell(@NotNull GC gc, @NotNull Object element, boolean rememberIcon) {
    int boxWidth;
    if (this.getStyle(element).isUndefined()) {
      boxWidth = 0;
    } else {
      int boxSize = CheckBoxRenderer.getBoxSize(gc);
      boxWidth = 4 + boxSize;
    }

    PaintableImage elementIcon = this.model.getIcon(element);
    if (rememberIcon) {
      this.icon = elementIcon;
    }

    int iconWidth = elementIcon != null ? elementIcon.getWidth() : 0;
    int iconHeight = elementIcon != null ? elementIcon.getHeight() : 0;
    return new Point(boxWidth + iconWidth, iconHeight);
  }
}
