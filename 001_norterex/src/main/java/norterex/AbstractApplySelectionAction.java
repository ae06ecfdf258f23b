package norterex;

import java.util.function.Function;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu entry that replaces the matching change of the other pane with the selected lines of a
 * change. The selection must start and end inside one change.
 */
abstract class AbstractApplySelectionAction
    implements MenuItemProvider
{
  private final AbstractStripeTree source;
  private final AbstractStripeTree target;

  protected AbstractApplySelectionAction(@NotNull AbstractStripeTree source, @NotNull AbstractStripeTree target, String lineSep)
  {
    this.source = source;
    this.target = target;
  }

  /**
   * Null offers no entry.
   */
  @Nullable
  protected abstract String getLabel();

  /**
   * Maps a change of the source pane to its change in the target pane.
   */
  protected abstract NodeListEntry narrow(NodeListEntry block);

  @Override
  public void createMenuItems(int line, @Nullable Integer offset, @NotNull MenuBuilder menu)
  {
    String label = getLabel();
    if (label == null) {
      return;
    }
    Runnable action = create(source, target, this::narrow);
    if (action != null) {
      menu.add(new RunnableAction2(label, action));
    }
  }

  /**
   * For the panes of a two-way view, whose changes are linked to their counterparts.
   */
  public static void apply(@NotNull String label, int line, @Nullable Integer offset, @NotNull MenuBuilder menu,
                           @NotNull SidePane source, @NotNull SidePane target)
  {
    Runnable action = create(source, target, change -> ((PairedChange) change).getCounterpart());
    if (action != null) {
      menu.add(new RunnableAction2(label, action));
    }
  }

  /**
   * Null without a selection, when the selection leaves its change, or when the matching change is
   * not shown in the target.
   */
  @Nullable
  private static Runnable create(@NotNull AbstractStripeTree source, @NotNull AbstractStripeTree target, @NotNull Function<NodeListEntry, NodeListEntry> counterpart)
  {
    Point selection = source.getTextWidget().getSelection();
    if (selection.x == selection.y) {
      return null;
    }
    int firstLine = source.getTextWidget().getLineAtOffset(selection.x);
    int lastLine = source.getTextWidget().getLineAtOffset(selection.y);
    // A selection that ends at the start of a line does not take that line.
    if (lastLine > firstLine && selection.y == source.getLineStartOffset(lastLine)) {
      lastLine--;
    }
    NodeListEntry change = source.getNodeAt(firstLine);
    if (change == null || change.getContent().isVisible() || source.getNodeAt(lastLine) != change) {
      return null;
    }
    NodeListEntry targetChange = counterpart.apply(change);
    Integer targetStart = target.getNodeIndex().getStart(targetChange);
    Integer targetEnd = target.getNodeIndex().getEnd(targetChange);
    if (targetStart == null || targetEnd == null) {
      return null;
    }
    String[] lines = source.getLinesRange(firstLine, lastLine + 1);
    return () -> {
      target.getNodeIndex().removeRow(targetChange, lines.length);
      target.replaceLines(targetStart, targetEnd, lines);
    };
  }
}
