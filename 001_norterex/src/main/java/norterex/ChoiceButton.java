package norterex;

import static norterex.Assertions.assertTrue;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * A button that shows the current choice and opens a menu to select one of several choices.
 *
 * 用于切换选择一个选项的按钮
 */
public final class ChoiceButton extends Composite {

  /** Button labels. */
  private final String[] labels;

  /** Current selection. */
  int selectedIndex;

  /** Callback that receives the choice menu to add further items. */
  private Consumer onSelect;

  /**
   * Creates the button.
   *
   * @param parent parent composite
   * @param labels available labels (at least two)
   */
  public ChoiceButton(@NotNull Composite parent, String... labels) {
    super(parent, SWT.NONE);
    // A single label leaves nothing to choose, so at least two are required.
    assertTrue(labels.length > 1);

    DisplayManager.getDispatcher().register(this);

    this.labels = labels;
    Listener listener = event -> {
      if (event.type == SWT.Paint)
        paintButton(event.gc);
      else if (event.type == SWT.MouseDown)
        showMenu();
    };
    addListener(SWT.Paint, listener);
    addListener(SWT.MouseDown, listener);
  }
  /** {@inheritDoc} */
  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    int maxWidth = 0;
    int maxHeight = 0;
    // The GC must be disposed even if measuring throws, hence the finally block.
    GC gc = new GC(this);
    try {
      for (String s : labels) {
        Point size = gc.stringExtent(translateLabel(s));
        maxWidth = Math.max(maxWidth, size.x);
        maxHeight = Math.max(maxHeight, size.y);
      }
      // Reserves room for the arrow: one and a half line heights, e.g. 10 for a line height of 7
      // in integer division.
      maxWidth += gc.getFontMetrics().getHeight() * 3 / 2;
    } finally {
      gc.dispose();
    }
    // Adds two pixels per side for the border rectangle drawn in paintButton.
    return new Point(maxWidth + 4, maxHeight + 4);
  }

  /**
   * 获取当前选择的项的索引。
   *
   * @return 索引
   */
  public int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Changes selected index.
   *
   * 更改选择的索引。
   *
   * @param index index
   */
  public void setSelectedIndex(int index) {
    assertTrue(index >= 0);
    assertTrue(index < labels.length);
    // Re-selecting the current index neither redraws nor fires a Selection event.
    if (index == selectedIndex)
      return;
    selectedIndex = index;
    redraw();
    // Listeners are notified only after the field and the display reflect the new index.
    notifyListeners(SWT.Selection, new Event());
  }

  /**
   * Returns number of choices.
   *
   * 返回选项数。
   *
   * @return choice count
   */
  public int getCount() {
    return labels.length;
  }

  /**
   * Sets the callback that receives the choice menu before it is shown.
   *
   * @param onSelect callback
   */
  public void setOnSelect(Consumer onSelect) {
    this.onSelect = onSelect;
  }

  /** Paints button. */
  private void paintButton(GC gc) {
    Point size = getSize();
    int width = size.x;
    int height = size.y;

    // Draw text
    int lineHeight = gc.getFontMetrics().getHeight();
    int textPadding = lineHeight / 3;
    // Centers the text vertically; with height 24 and line height 16 the text starts at y 4.
    int textY = (height - lineHeight) / 2;
    gc.drawString(translateLabel(labels[selectedIndex]), textPadding, textY, true);

    // Draw arrow
    paintArrow(width - textPadding - 1, height, gc);

    // Draw border
    gc.setForeground(BorderedPanel.getBorderColor((Control) this));
    // The rectangle is sized one pixel smaller so its right and bottom edges stay inside the
    // control.
    gc.drawRectangle(0, 0, width - 1, height - 1);
  }

  /** Translates label. */
  @NotNull
  private String translateLabel(String label) {
    return Localization.translateRequired(label, ComponentKind.menuItem, this);
  }

  /** Draws a small down arrow ending at {@code x}, vertically centered. */
  private void paintArrow(int x, int y, GC gc) {
    int arrowHeight = gc.getFontMetrics().getAscent() / 2;
    // Centers the arrow vertically within the given height.
    int arrowY = (y - arrowHeight) / 2;
    // Draws a V that is twice the half-ascent wide, ending at x and pointing down.
    gc.drawPolyline(new int[] { x, arrowY, x - arrowHeight, arrowY + arrowHeight, x - 2 * arrowHeight, arrowY });
  }

  /** Shows menu with available choices. */
  private void showMenu() {
    PopupMenus.showMenu(this, menu -> {
      for (int i = 0; i < labels.length; i++) {
        String label = labels[i];
        menu.add(new ChoiceMenuItem(this, label, i));
      }
      // The callback runs after the choice items, so anything it adds appears below them.
      if (onSelect != null)
        onSelect.accept(menu);
    });
  }
}
