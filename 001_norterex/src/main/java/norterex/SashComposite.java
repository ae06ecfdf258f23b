/*
 * Composite split into two content controls by one sash. A SashLayout lays it out and handles sash
 * drags, and a SashPainter draws a line on the sash while it is dragged. The ratio is only stored
 * here after a check that it lies in 0..1, and orientation is fixed at construction.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.Nullable;

public final class SashComposite extends Composite {
  private final Sash sash;
  private int style;
  private double ratio = 0.5D;

  public SashComposite(Composite parent, int style) {
    super(parent, sashStyle(style));
    final SashLayout layout = new SashLayout();
    super.setLayout(layout);
    // The stored style holds the opposite orientation bit: a given style with 0x200 stores 256,
    // any other stores 512, and the sash is created with this value.
    this.style = (style & 0x200) != 0 ? 256 : 512;
    if ((style & 0x800) != 0) this.style |= 2048;
    if ((style & 0x10000) != 0) this.style |= 65536;
    sash = new Sash(this, this.style);
    sash.addListener(13, event -> layout.handleSashDrag(event, this));
    new SashPainter(sash);
  }

  public int getOrientation() {
    // Maps the stored bit back: a stored 256, which comes from a 0x200 style, returns 512, and a
    // stored 512 returns 256.
    return (style & 0x200) != 0 ? 256 : 512;
  }

  @Override
  public void setOrientation(int direction) {
    // Orientation cannot change after construction, so the argument is ignored.
    checkWidget();
  }

  @Override
  public int getStyle() {
    // Adds the orientation from getOrientation and the stored 65536 bit to the widget's own style.
    return super.getStyle() | (getOrientation() == 512 ? 512 : 256) | ((style & 65536) != 0 ? 65536 : 0);
  }

  @Override
  public void setLayout(Layout layout) {
    checkWidget();
  }

  @Nullable
  Control getFirstControl() {
    Control[] children = getChildren();
    // Child 0 is the sash, so the content controls are children 1 and 2.
    return children.length > 1 ? children[1] : null;
  }

  @Nullable
  Control getSecondControl() {
    Control[] children = getChildren();
    return children.length > 2 ? children[2] : null;
  }

  public double getRatio() {
    return ratio;
  }

  public void setRatio(double value) {
    Assertions.assertTrue(RangeUtils.isInRange(0.0D, value, 1.0D));
    ratio = value;
  }

  Sash getSash() {
    return sash;
  }

  private static int sashStyle(int style) {
    return style & 0x6000000;
  }
}
