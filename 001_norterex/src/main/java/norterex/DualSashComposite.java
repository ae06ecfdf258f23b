/*
 * Composite holding two sashes and up to two content controls, laid out by a DualSashLayout that
 * also handles sash drags. Orientation and a ratio in 0..1 are stored here. setRatio only stores
 * the value, so a caller such as DualSashController must request a layout afterwards.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.Nullable;

public final class DualSashComposite extends Composite {
  private final Sash firstSash;
  private final Sash secondSash;
  private boolean horizontal;
  private double ratio = 0.5;

  public DualSashComposite(Composite composite, int style) {
    // The composite itself keeps only the style bits in 0x6000000; the remaining bits decide the
    // orientation and the sash styles.
    super(composite, sashStyle(style));
    horizontal = (style & SWT.HORIZONTAL) != 0;
    DualSashLayout layout = new DualSashLayout();
    super.setLayout(layout);
    // Bits 0x800 and 0x10000 of the given style are copied onto both sashes.
    int sashBorder = 0;
    if ((style & 0x800) != 0) {
      sashBorder |= 0x800;
    }
    if ((style & 0x10000) != 0) {
      sashBorder |= 0x10000;
    }

    // One listener serves both sashes and hands their events of type 13 to the layout together
    // with this composite.
    Listener listener = event -> layout.handleSashDrag(event, this);
    // The sashes are created first, so they are children 0 and 1 and the content controls start at
    // index 2.
    firstSash = new Sash(this, sashBorder | 0x200);
    firstSash.addListener(13, listener);
    secondSash = new Sash(this, sashBorder | 0x100);
    secondSash.addListener(13, listener);
  }

  public int getOrientation() {
    return horizontal ? SWT.HORIZONTAL : SWT.VERTICAL;
  }

  @Override
  public void setOrientation(int direction) {
    checkWidget();
    horizontal = (direction & SWT.HORIZONTAL) != 0;
    layout();
  }

  @Override
  public void setLayout(Layout layout) {
    checkWidget();
  }

  @Nullable
  public Control getFirstControl() {
    Control[] children = getChildren();
    // Child 2 is the first control added after the two sashes; null until it exists.
    return children.length > 2 ? children[2] : null;
  }

  @Nullable
  public Control getSecondControl() {
    Control[] children = getChildren();
    return children.length > 3 ? children[3] : null;
  }

  public double getRatio() {
    return ratio;
  }

  public void setRatio(double value) {
    Assertions.assertTrue(RangeUtils.isInRange(0.0, value, 1.0));
    ratio = value;
  }

  Sash getFirstSash() {
    return firstSash;
  }

  Sash getSecondSash() {
    return secondSash;
  }

  private static int sashStyle(int style) {
    return style & 0x6000000;
  }
}
