/*
 * Lays out a composite with a top control, usually a toolbar, above the main control, separated by
 * a one-pixel gap. Preferred sizes of both controls are cached and cleared only when a layout or
 * size call passes changed. When the top control is hidden, the bottom control takes the whole
 * client area.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class SplitLayout
  extends Layout
{
  private final int SPACING = 1;
  final Control topControl;
  final Control bottomControl;
  /**
   * A value of -1 or null means not yet computed; updateCache fills each one on demand.
   */
  private int extraHeight = -1;
  private int controlHeight = -1;
  private Point cachedSize;
  
  SplitLayout(FrameWindow frameWindow, Control topControl, Control bottomControl)
  {
    this.topControl = topControl;
    this.bottomControl = bottomControl;
  }
  
  /**
   * Width comes from the bottom control's preferred width, and the hints are not used. For
   * example, a 400 by 300 bottom control and an extra height of 30 give a 400 by 331 area before
   * trim is added.
   */
  protected Point computeSize(Composite composite, int wHint, int hHint, boolean changed)
  {
    updateCache(changed);
    
    int i = this.cachedSize.y;
    if (this.topControl.getVisible()) {
      i += this.extraHeight + 1;
    }
    Rectangle trim = composite.computeTrim(
      0, 0, this.cachedSize.x, i);
    return new Point(trim.width, trim.height);
  }
  
  protected void layout(Composite composite, boolean changed)
  {
    updateCache(changed);
    
    Rectangle area = composite.getClientArea();
    int i = 0;
    if (this.topControl.getVisible())
    {
      // The top control gets its preferred height, controlHeight, while computeSize counts
      // extraHeight for it.
      Sizes.setBounds(
        0, 0, area.width, this.controlHeight, this.topControl);
      i += this.controlHeight + 1;
    }
    // The bottom control gets the rest below the gap. For example, a 500-pixel-high area with
    // controlHeight 30 puts it at y=31 with height 469.
    Sizes.setBounds(
      0, i, area.width, area.height - i, this.bottomControl);
  }
  
  private void updateCache(boolean changed)
  {
    if (changed)
    {
      this.controlHeight = -1;
      this.extraHeight = -1;
      this.cachedSize = null;
    }
    if (this.controlHeight < 0) {
      this.controlHeight = Sizes.computePreferredSize(this.topControl, changed).y;
    }
    // extraHeight equals the top control's preferred height unless the top control is a Toolbar,
    // which reports its own height.
    if (this.extraHeight < 0)
    {
      this.extraHeight = this.controlHeight;
      if ((this.topControl instanceof Toolbar)) {
        this.extraHeight = ((Toolbar)this.topControl).computeHeight();
      }
    }
    if (this.cachedSize == null) {
      this.cachedSize = Sizes.computePreferredSize(this.bottomControl, changed);
    }
  }
}
