package norterex;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provide minimal auto-scroll during drags over the drop target. This extends DropTargetEffect to do auto-scrolling. Autoscrolling occurs only when the feedback contains FEEDBACK_SCROLL. The
 * automatic scrolling begins after an initial delay time has elapsed. After the first scroll, subsequent scolls occur after successively smaller delay times.
 */
public final class ListAutoScrollDropEffect extends DropTargetEffect {
  private final AbstractTable owner;
  /**
   * Non-null while the reset filter from dragLeave is installed; dragEnter keeps the old entry
   * point during that time.
   */
  @Nullable Listener filter;
  /**
   * The next scroll time that an auto-scroll operation should be performed. Defined in {@link System#currentTimeMillis()}. If zero, the initial delay should be applied before entering the next
   * scroll
   */
  private long lastScrollTime;
  /**
   * The number of times we can wait before next scrolling. This value will start at a predefined value on the first scroll, and then be reduced to two thirds for each subsequent scroll (not to go
   * below 1). It will be reset if the cursor either hovers over a non-scrollable area or leaves the widget altogether.
   */
  private long scrollStep;

  @Nullable private Point lastPoint;

  public ListAutoScrollDropEffect(@NotNull AbstractTable owner) {
    super(owner.getTableControl());
    this.owner = owner;
  }

  @Override
  public void dragEnter(DropTargetEvent event) {
    // Re-entering before the filter fires keeps the original entry point and step.
    if (filter == null || lastPoint == null) {
      lastPoint = toControlPoint(event);
      scrollStep = 0;
    }
  }

  @Override
  public void dragLeave(DropTargetEvent event) {
    if (filter != null) return;
    // Install a one-time filter (event type 2000) that resets the scroll state.
    filter = new ScrollFilterListener(this);
    // The filter removes itself on the first event of this type and resets the scroll state.
    event.display.addFilter(2000, filter);
  }

  @Override
  public void dragOver(DropTargetEvent event) {
    final int feedback = event.feedback;
    if ((feedback & DND.FEEDBACK_SCROLL) != 0) {
      // The scroll bit is cleared during autoScroll and the original feedback restored afterwards.
      event.feedback &= ~DND.FEEDBACK_SCROLL;
      autoScroll(event);
    } else
      // reset auto scroll state
      resetScrollState();
    event.feedback = feedback; // restore for unhandled feedback values
  }

  private void autoScroll(DropTargetEvent event) {
    if (lastPoint == null)
      return;
    Point controlPoint = toControlPoint(event);
    int dY = controlPoint.y - lastPoint.y;
    int dX = controlPoint.x - lastPoint.x;
    // Do nothing until the cursor has moved at least 4 pixels away from where the drag entered.
    if (Math.abs(dX) < 4 && Math.abs(dY) < 4)
      return;

    final long now = System.currentTimeMillis();
    final int selectionIndex = owner.getTopRow();
    final int scroll = computeScrollDirection(controlPoint.y);
    if (scroll == -1 || scroll == 1) {
      // 0 means not yet armed, 1 means outside the scroll zone. Entering the zone arms the initial
      // delay, unless the cursor is moving away from that edge.
      if (lastScrollTime == 0) {
        if ((scroll < 0 && dY > 0) || (scroll > 0 && dY < 0))
          return;
        lastScrollTime = now + AutoScrollDropEffect.initialDelayProp.getValue();
        return;
      } else if (lastScrollTime > 1 && now < lastScrollTime)
        return;
    } else {
      // reset the lastScrollTime to signal that we are outside the scrolling area
      lastScrollTime = 1;
      scrollStep = 0;
      return;
    }
    if (scrollStep == 0)
      // first auto-scroll occurs after initial delay millis
      scrollStep = AutoScrollDropEffect.initialDelayProp.getValue() / AutoScrollDropEffect.repeatDelayProp.getValue();

    // the next multiplier is two thirds of the current one, but at least 1
    lastScrollTime = now + AutoScrollDropEffect.repeatDelayProp.getValue() * scrollStep;
    // If initial delay divided by repeat delay is 6, successive waits are 6, 4, 2, 1, 1 repeat
    // delays.
    scrollStep = Math.max(scrollStep * 2 / 3, 1);
    if (scroll < 0) {
      Assertions.assertTrue(selectionIndex > 0);
      // Scroll up
      owner.setTopRow(selectionIndex - 1);
    } else {
      // Scroll down
      owner.setTopRow(selectionIndex + 1);
    }
  }

  final void resetScrollState() {
    lastScrollTime = 0;
    scrollStep = 0;
  }

  private Point toControlPoint(DropTargetEvent event) {
    return getControl().toControl(event.x, event.y);
  }

  private int computeScrollDirection(int yPos) {
    final int row = owner.getRowIndexAtY(yPos);
    if (row < 0)
      return 0;
    final int topRow = owner.getTopRow();
    final int visibleRows = owner.getVisibleRowCount();
    final int itemCount = owner.getItemCount();
    // Nothing to scroll when fewer than 2 rows are visible or all items fit.
    if (visibleRows < 2 || visibleRows >= itemCount)
      return 0;

    // The edge zone is up to 2 rows, fewer in small views: 3 visible rows give 1.
    final int offset = Math.min(2, visibleRows / 2);
    if (row - offset < topRow) {
      // within the top rows, so scroll up
      return topRow > 0 ? -1 : 0;
    }
    // Equals topRow when the view is already at its last scroll position.
    final int bottomRow0 = Math.min(itemCount - visibleRows, topRow + 1);
    if (row >= topRow + visibleRows - offset && bottomRow0 != topRow) {
      // in the window above bottomRow0 and another row is available for scrolling
      return 1;
    }

    return 0;
  }
}
