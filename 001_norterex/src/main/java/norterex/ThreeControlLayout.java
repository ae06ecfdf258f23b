/*
 * SWT layout that arranges three controls in a row, with the trailing control always anchored to
 * the right edge. layout picks one of four arrangements by comparing the composite width against
 * the controls' preferred widths and a DPI-scaled gap, widening, shrinking or hiding the leading
 * and center controls as space runs out.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public final class ThreeControlLayout extends Layout {

  /**
   * The gap is the dialog minimum width times the DPI factor of the leading control, so the
   * spacing scales on high-DPI displays.
   */
  private final int gap;
  private final Control leadingControl;
  private final Control centerControl;
  private final Control trailingControl;

  public ThreeControlLayout(Control leadingControl, Control centerControl, PanelBuilder panelBuilder) {
    this.leadingControl = leadingControl;
    this.centerControl = centerControl;
    // The trailing control is taken from the panel builder rather than passed directly.
    this.trailingControl = panelBuilder.getControl();
    this.gap = DialogMetrics.getDefaults().getMinWidth() * WidgetUtils.getDpiFactorOf(leadingControl);
  }

  @Override
  protected Point computeSize(Composite composite, int i, int i1, boolean b) {
    Point centerSize = Sizes.preferredSize(centerControl, b);
    if (Platform2.isLinux()) {
      centerSize = new Point(centerSize.x, centerSize.y + 2);
    }
    Point endSize = Sizes.fixedSize(trailingControl);
    return new Point(centerSize.x + gap + endSize.x, Math.max(centerSize.y, endSize.y));
  }

  // Picks a narrower arrangement of the three controls as the available width shrinks.
  @Override
  protected void layout(Composite composite, boolean b) {
    Point all = composite.getSize();
    Point leading = Sizes.preferredSize(leadingControl, b);
    Point control = Sizes.preferredSize(centerControl, b);
    Point trailing = Sizes.preferredSize(trailingControl, b);
    Point trailingFixedSize = Sizes.fixedSize(trailingControl);
    // Widest case: the center control gets twice its preferred width, and all three controls are
    // packed against the right edge. For example, with width 500, leading 60, center 100, gap 8
    // and trailing 40, the trailing control sits at 460, the center at 252 with width 200, and the
    // leading control at 184.
    if (all.x >= leading.x + gap + 2 * control.x + gap + trailing.x) {
      int maxTrailingStartX = all.x - trailing.x;
      Sizes.place(
          trailingControl,
          trailing.x,
          trailing.y,
          maxTrailingStartX,
          0,
          trailing.x,
          all.y,
          Alignment.CENTER,
          Alignment.FILL);

      int centerStartX = maxTrailingStartX - (2 * control.x + gap);
      Sizes.place(
          centerControl,
          2 * control.x,
          control.y,
          centerStartX,
          0,
          2 * control.x,
          all.y,
          Alignment.CENTER,
          Alignment.FILL);

      int leadingStartX = centerStartX - (leading.x + gap);
      Sizes.place(
          leadingControl,
          leading.x,
          leading.y,
          leadingStartX,
          0,
          leading.x,
          all.y,
          Alignment.CENTER,
          Alignment.FILL);
    } else if (all.x >= leading.x + gap + control.x + gap + trailing.x) {
      int maxTrailingStartX = all.x - trailing.x;
      Sizes.place(
          trailingControl,
          trailing.x,
          trailing.y,
          maxTrailingStartX,
          0,
          trailing.x,
          all.y,
          Alignment.CENTER,
          Alignment.FILL);

      int centerStartX = maxTrailingStartX - 2 * gap - leading.x;
      Sizes.place(
          centerControl,
          centerStartX,
          control.y,
          leading.x + gap,
          0,
          centerStartX,
          all.y,
          Alignment.CENTER,
          Alignment.FILL);

      Sizes.place(
          leadingControl,
          leading.x,
          leading.y,
          0,
          0,
          leading.x,
          all.y,
          Alignment.CENTER,
          Alignment.FILL);
    } else if (all.x >= control.x + gap + trailing.x) {
      int maxTrailingStartX = all.x - trailing.x;
      Sizes.place(
          trailingControl,
          trailing.x,
          trailing.y,
          maxTrailingStartX,
          0,
          trailing.x,
          all.y,
          Alignment.CENTER,
          Alignment.FILL);
      int centerStartX = maxTrailingStartX - gap;
      Sizes.place(
          centerControl,
          centerStartX,
          control.y,
          0,
          0,
          centerStartX,
          all.y,
          Alignment.CENTER,
          Alignment.FILL);

      Sizes.place(
          leadingControl,
          leading.x,
          leading.y,
          all.x,
          0,
          leading.x,
          all.y,
          Alignment.CENTER,
          Alignment.FILL);
    } else {
      int maxTrailingStartX = RangeUtils.clamp(
          trailingFixedSize.x,
          all.x - control.x - gap,
          trailing.x);
      if (maxTrailingStartX < 2 * trailingFixedSize.x) {
        maxTrailingStartX = trailingFixedSize.x;
      }
      // centerStartX first holds the trailing control's x, then has the gap subtracted so that it
      // becomes the center control's width starting at 0.
      int centerStartX = all.x - maxTrailingStartX;
      Sizes.place(
          trailingControl,
          maxTrailingStartX,
          trailing.y,
          centerStartX,
          0,
          maxTrailingStartX,
          all.y,
          Alignment.CENTER,
          Alignment.FILL);
      centerStartX -= gap;
      Sizes.place(
          centerControl,
          centerStartX,
          control.y,
          0,
          0,
          centerStartX,
          all.y,
          Alignment.CENTER,
          Alignment.FILL);

      // As in the previous case, the leading control is pushed past the right edge, so it is not
      // visible.
      Sizes.place(
          leadingControl,
          leading.x,
          leading.y,
          all.x,
          0,
          leading.x,
          all.y,
          Alignment.CENTER,
          Alignment.FILL);
    }
  }
}
