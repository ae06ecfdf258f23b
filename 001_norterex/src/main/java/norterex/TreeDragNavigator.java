package norterex;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TreeDropTargetEffect;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drop target effect for trees that, while the pointer rests near the top or bottom edge during a
 * drag, steps the view one visible row per repeat delay instead of using the default scroll
 * feedback.
 */
public final class TreeDragNavigator extends TreeDropTargetEffect {

  /**
   * Time in milliseconds when the next scroll step is due; 0 means no hover timer is running.
   */
  private long expandDeadline;
  private Point hoverPoint; // control coordinates, when timer started

  public TreeDragNavigator(@NotNull Tree tree) {
    super(tree);
  }

  @Override
  public void dragEnter(DropTargetEvent event) {
    // A new drag starts with no pending timer, so a stale deadline from an earlier drag cannot
    // fire at once.
    resetHover();
    super.dragEnter(event);
  }

  @Override
  public void dragLeave(DropTargetEvent event) {
    resetHover();
    super.dragLeave(event);
  }

  @Override
  public void dragOver(DropTargetEvent event) {
    // restore custom feedback flag that may be reset in super call
    int feedback = event.feedback;
    boolean isCustomFeedback = (feedback & DND.FEEDBACK_SCROLL) != 0;
    // Auto navigation runs only when the caller asked for scroll feedback; otherwise, or when no
    // step applies, the timer restarts from scratch.
    if (!isCustomFeedback || !autoNavigate(event)) {
      // reset auto navigation if scroll feedback is not requested or navigation did not apply
      resetHover();
    }
    super.dragOver(event);
    // The super call and autoNavigate both clear FEEDBACK_SCROLL; the original flags are put back
    // so the next dragOver still sees the request.
    event.feedback = feedback; // restore possibly changed value
  }

  private boolean autoNavigate(DropTargetEvent event) {
    // Clearing the flag keeps the default effect from scrolling as well, which would make two
    // competing scroll mechanisms.
    event.feedback &= ~DND.FEEDBACK_SCROLL; // remove the hint for super
    Tree tree = (Tree) getControl();
    Point point = tree.toControl(event.x, event.y);
    TreeItem item = getItemAt(point);
    if (item == null) {
      return false;
    }
    long now = System.currentTimeMillis();
    // First hover over an item only arms the timer and stores the position; no scrolling happens
    // yet.
    if (expandDeadline == 0) {
      expandDeadline = now + AutoScrollDropEffect.initialDelayProp.getValue();
      hoverPoint = point;
      return true;
    }

    // Before the deadline the timer survives only while the pointer stays on exactly the same
    // point; any movement returns false and the caller resets it.
    if (now < expandDeadline) {
      // wait as long as mouse hovers
      return Objects.equals(hoverPoint, point);
    }

    // After the first step, later steps come every repeat delay, as long as the pointer stays in
    // an edge band.
    expandDeadline = now + AutoScrollDropEffect.repeatDelayProp.getValue();

    // determine new item to show
    Rectangle itemRect = item.getBounds();
    Rectangle client = tree.getClientArea();
    TreeItem newItem;
    // The edge bands are one row high, measured with the height of the hovered item: above
    // client.y + height scrolls up, below the bottom minus height scrolls down, the middle does
    // nothing.
    if (point.y < client.y + itemRect.height) {
      // scroll up to the previous item
      newItem = getPreviousVisible(item);
    } else if (point.y > client.y + client.height - itemRect.height) {
      // scroll down to the next item
      newItem = getNextVisible(item);
    } else {
      return false;
    }
    // Null at the first or last visible row, so there is nothing further to scroll to.
    if (newItem == null) {
      return false;
    }

    tree.showItem(newItem);
    tree.redraw();
    return true;
  }

  private void resetHover() {
    expandDeadline = 0;
    hoverPoint = null;
  }

  @Nullable
  private TreeItem getPreviousVisible(TreeItem item) {
    TreeItem parent = item.getParentItem();
    if (parent != null) {
      int index = parent.indexOf(item);
      if (index == 0) {
        return parent;
      } else {
        return getLastVisible(parent.getItem(index - 1));
      }
    } else {
      Tree tree = item.getParent();
      int index = tree.indexOf(item);
      if (index == 0) {
        return null;
      } else {
        return getLastVisible(tree.getItem(index - 1));
      }
    }
  }

  /**
   * Follows last children down while nodes are expanded; an expanded node with no children is
   * itself the last row.
   */
  private TreeItem getLastVisible(TreeItem item) {
    if (!item.getExpanded()) {
      return item;
    }
    int childCount = item.getItemCount();
    return childCount != 0 ? getLastVisible(item.getItem(childCount - 1)) : item;
  }

  @Nullable
  private TreeItem getNextVisible(TreeItem item) {
    if (item.getExpanded() && item.getItemCount() > 0) {
      return item.getItem(0);
    }
    for (; ; ) {
      TreeItem parent = item.getParentItem();
      if (parent != null) {
        int index = parent.indexOf(item);
        if (index + 1 < parent.getItemCount()) {
          return parent.getItem(index + 1);
        } else {
          item = parent;
        }
      } else {
        Tree tree = item.getParent();
        int index = tree.indexOf(item);
        if (index + 1 < tree.getItemCount()) {
          return tree.getItem(index + 1);
        } else {
          return null;
        }
      }
    }
  }

  @Nullable
  private TreeItem getItemAt(Point point) {
    Tree tree = (Tree) getControl();
    TreeItem item = tree.getItem(point);
    // With FULL_SELECTION, Tree.getItem(Point) already matches the whole row, so a null there
    // means no row at all.
    if (item != null || (tree.getStyle() & SWT.FULL_SELECTION) > 0) {
      // only trees without full selection need the row search below
      return item;
    }
    // find an item whose bounding rectangle contains the point's row
    Rectangle client = tree.getClientArea();
    // Walks visible rows from the top and matches on y alone, so a point right of the item text
    // still finds its row.
    for (item = tree.getTopItem(); item != null; item = getNextVisible(item)) {
      Rectangle rect = item.getBounds();
      if (point.y < rect.y) { // before start of item?
        break;
      }
      if (point.y < rect.y + rect.height) { // before end of item?
        return item;
      }
      // Stops once a row reaches past the client height; rows below are not shown.
      if (rect.y + rect.height > client.height) { // not visible?
        break;
      }
    }
    return null;
  }
}
