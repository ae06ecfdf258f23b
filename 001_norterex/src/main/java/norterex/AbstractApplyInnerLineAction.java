package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu entry that copies the inner-line change under the caret from one pane into the linked
 * change of the other pane.
 */
abstract class AbstractApplyInnerLineAction
    implements MenuItemProvider
{
  private final AbstractStripeTree source;
  private final AbstractStripeTree target;

  protected AbstractApplyInnerLineAction(@NotNull AbstractStripeTree source, @NotNull AbstractStripeTree target)
  {
    this.source = source;
    this.target = target;
  }

  /**
   * Null offers no entry.
   */
  @Nullable
  protected abstract String getLabel();

  @Override
  public void createMenuItems(int line, @Nullable Integer offset, @NotNull MenuBuilder menu)
  {
    String label = getLabel();
    if (label == null || offset == null) {
      return;
    }
    // The offset is absolute in the pane's text, but segments count columns from the line start,
    // so it is made relative to the line first.
    Runnable action = create(source, target, line, offset - source.getLineStartOffset(line));
    if (action != null) {
      menu.add(new RunnableAction2(label, action));
    }
  }

  /**
   * Offers the given action when there is an inner-line change at the offset.
   */
  public static void apply(@NotNull String label, int line, @Nullable Integer offset, @NotNull MenuBuilder menu,
                           @NotNull AbstractStripeTree source, @NotNull AbstractStripeTree target, @NotNull Runnable action)
  {
    if (offset == null) {
      return;
    }
    // The runnable is built only to test that a linked change exists; the given action is what
    // runs.
    if (create(source, target, line, offset - source.getLineStartOffset(line)) != null) {
      menu.add(new RunnableAction2(label, action));
    }
  }

  /**
   * Null when the column is in no inner-line change of the line, or when the linked change is not
   * shown in the target.
   */
  @Nullable
  public static Runnable create(@NotNull AbstractStripeTree source, @NotNull AbstractStripeTree target, int line, int column)
  {
    LaneSegment segment = findSegment(source, line, column);
    if (segment == null) {
      return null;
    }
    Lane lane = segment.getOwner();
    Lane linked = lane.getParent();
    int targetRow = -1;
    LaneSegment targetSegment = null;
    // The search stops at the first row holding a segment of the linked lane; rows without
    // children are skipped.
    for (int row = 0; row < target.getRowCount() && targetSegment == null; ++row) {
      TreeNode2 item = (TreeNode2) target.getRow(row);
      List children = item != null ? item.getChildren() : null;
      if (children == null) {
        continue;
      }
      for (LaneSegment candidate : (List<LaneSegment>) children) {
        if (candidate.getOwner() == linked) {
          targetRow = row;
          targetSegment = candidate;
          break;
        }
      }
    }
    if (targetSegment == null) {
      return null;
    }
    // A lane counts rows from the first row of its change; the segment tells which lane its row is.
    int sourceFirstRow = line - segment.getLane();
    int targetFirstRow = targetRow - targetSegment.getLane();
    // The lane's min and max rows count from that first row and its positions are columns on those
    // rows, so each end is a line start plus a column.
    int sourceStart = source.getLineStartOffset(sourceFirstRow + lane.getMinLane()) + lane.getMinPos();
    int sourceEnd = source.getLineStartOffset(sourceFirstRow + lane.getMaxLane()) + lane.getMaxPos();
    int targetStart = target.getLineStartOffset(targetFirstRow + linked.getMinLane()) + linked.getMinPos();
    int targetEnd = target.getLineStartOffset(targetFirstRow + linked.getMaxLane()) + linked.getMaxPos();
    return () -> target.replaceText(targetStart, targetEnd - targetStart, source.getTextRange2(sourceStart, sourceEnd - sourceStart));
  }

  @Nullable
  private static LaneSegment findSegment(@NotNull AbstractStripeTree pane, int line, int column)
  {
    TreeNode2 item = (TreeNode2) pane.getRow(line);
    List children = item != null ? item.getChildren() : null;
    if (children == null) {
      return null;
    }
    for (LaneSegment segment : (List<LaneSegment>) children) {
      // Both ends are inclusive, so a column right at the segment's end still matches it.
      if (column >= segment.getStart() && column <= segment.getEnd()) {
        return segment;
      }
    }
    return null;
  }
}
