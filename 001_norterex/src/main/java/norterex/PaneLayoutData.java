package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Splits a compare view between its old-contents and its new-contents pane, so the switch from the
 * compare view to the blame view can slide the old side away. While paused, layout requests are
 * held back; resuming shows both panes again with equal shares and lays them out.
 */
final class PaneLayoutData extends SplitController {
  /**
   * The resting ratio: both panes take the same share and grow with the view.
   */
  private static final double EVEN = 0.5;

  private final CompareModel viewer;
  private double ratio = EVEN;
  private boolean paused;

  PaneLayoutData(@NotNull CompareModel viewer) {
    this.viewer = viewer;
  }

  @Override
  protected Control getFirstControl() {
    return this.viewer.getLeftPane().getComposite();
  }

  @Override
  protected Control getSecondControl() {
    return this.viewer.getRightPane().getComposite();
  }

  @Override
  protected boolean isSplitVisible() {
    return this.viewer.getControl().isVisible();
  }

  /**
   * A hidden pane is excluded from the layout, so the shown pane takes its room.
   */
  @Override
  protected void requestLayout() {
    // Requests made while paused are dropped, not queued; resume() lays out once.
    if (this.paused) {
      return;
    }
    final Control first = getFirstControl();
    final Control second = getSecondControl();
    // GridLayout skips an excluded control, so a hidden pane leaves no gap.
    gridData(first).exclude = !first.getVisible();
    gridData(second).exclude = !second.getVisible();
    // true flushes cached sizes, so the new width hints take effect.
    first.getParent().layout(true);
  }

  @Override
  protected double getRatio() {
    return this.ratio;
  }

  /**
   * Away from the resting ratio both panes get fixed widths that split their current room, e.g. a
   * ratio of 0.25 over 800 pixels gives 200 and 600; at the resting ratio both grab the room again.
   */
  @Override
  protected void setRatio(double ratio) {
    this.ratio = ratio;
    final Control first = getFirstControl();
    final Control second = getSecondControl();
    final GridData firstData = gridData(first);
    final GridData secondData = gridData(second);
    // Exact comparison works because the resting ratio is always passed as EVEN itself.
    if (ratio == EVEN) {
      firstData.widthHint = SWT.DEFAULT;
      secondData.widthHint = SWT.DEFAULT;
      firstData.grabExcessHorizontalSpace = true;
      secondData.grabExcessHorizontalSpace = true;
      return;
    }
    // Uses the panes' current sizes, so it means something only after they have been laid out.
    // Before that, both widths are 0.
    final int total = first.getSize().x + second.getSize().x;
    // A ratio outside 0 to 1 is clamped, so neither width goes negative.
    final int firstWidth = (int) Math.round(total * RangeUtils.clamp(0.0, ratio, 1.0));
    firstData.widthHint = firstWidth;
    // The second pane gets the remainder, so both widths add up to the total despite rounding.
    secondData.widthHint = total - firstWidth;
    firstData.grabExcessHorizontalSpace = false;
    secondData.grabExcessHorizontalSpace = false;
  }

  /**
   * Holds back layout requests, e.g. while the compare view slides in.
   */
  public void pause() {
    this.paused = true;
  }

  /**
   * Shows both panes again with equal shares and lays them out; harmless when not paused.
   */
  public void resume() {
    this.paused = false;
    final Control first = getFirstControl();
    final Control second = getSecondControl();
    // Disposed panes cannot be shown or laid out, e.g. when resume runs after the view closed.
    if (first.isDisposed() || second.isDisposed()) {
      return;
    }
    // Shows both panes again, since a slide may have hidden one.
    first.setVisible(true);
    second.setVisible(true);
    setRatio(EVEN);
    requestLayout();
  }

  @NotNull
  private static GridData gridData(@NotNull Control control) {
    Object data = control.getLayoutData();
    if (data instanceof GridData gridData) {
      return gridData;
    }
    // A pane without GridData gets one that fills and grabs both ways, and it is stored so later
    // changes persist.
    final GridData created = new GridData(SWT.FILL, SWT.FILL, true, true);
    control.setLayoutData(created);
    return created;
  }
}
