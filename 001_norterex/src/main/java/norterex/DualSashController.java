/*
 * Binds the abstract SplitController operations to a DualSashComposite by passing each call
 * straight to the composite, so SplitController's animation and visibility logic drives that
 * widget's child controls, visibility, layout and ratio.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

class DualSashController extends SplitController {
  private final DualSashComposite split;

  public DualSashController(DualSashComposite split) {
    this.split = split;
  }

  @Override
  @Nullable
  protected Control getFirstControl() {
    return this.split.getFirstControl();
  }

  @Override
  @Nullable
  protected Control getSecondControl() {
    return this.split.getSecondControl();
  }

  @Override
  protected boolean isSplitVisible() {
    return this.split.isVisible();
  }

  @Override
  protected void requestLayout() {
    this.split.requestLayout();
  }

  @Override
  protected double getRatio() {
    return this.split.getRatio();
  }

  @Override
  protected void setRatio(double ratio) {
    this.split.setRatio(ratio);
  }
}
