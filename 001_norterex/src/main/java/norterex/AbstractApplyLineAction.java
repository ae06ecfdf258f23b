package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu entry that copies the caret's line of a change into the matching change of the other pane:
 * it replaces the line at the same position there, or is appended when the other change is
 * shorter.
 */
abstract class AbstractApplyLineAction
    implements MenuItemProvider
{
  private final AbstractStripeTree source;
  private final AbstractStripeTree target;
  private final Function counterpart;

  /**
   * counterpart maps a change of the source pane to its change in the target pane.
   */
  protected AbstractApplyLineAction(@NotNull AbstractStripeTree source, @NotNull AbstractStripeTree target, String lineSep, @NotNull Function counterpart)
  {
    this.source = source;
    this.target = target;
    this.counterpart = counterpart;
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
    if (label == null) {
      return;
    }
    Runnable action = create(line, source, target, counterpart);
    if (action != null) {
      menu.add(new RunnableAction2(label, action));
    }
  }

  /**
   * Offers the given action when the line belongs to a change of a two-way view.
   */
  public static void apply(@NotNull String label, int line, @NotNull MenuBuilder menu,
                           @NotNull SidePane source, @NotNull SidePane target, @NotNull Runnable action)
  {
    if (create(line, source, target) != null) {
      menu.add(new RunnableAction2(label, action));
    }
  }

  /**
   * For the panes of a two-way view, whose changes are linked to their counterparts.
   */
  @Nullable
  public static Runnable create(int line, @NotNull SidePane source, @NotNull SidePane target)
  {
    return create(line, source, target, change -> ((PairedChange) change).getCounterpart());
  }

  /**
   * Null when the line is in no change or the matching change is not shown in the target.
   */
  @Nullable
  public static Runnable create(int line, @NotNull AbstractStripeTree source, @NotNull AbstractStripeTree target, @NotNull Function counterpart)
  {
    NodeListEntry change = source.getNodeAt(line);
    if (change == null || change.getContent().isVisible()) {
      return null;
    }
    Integer sourceStart = source.getNodeIndex().getStart(change);
    NodeListEntry targetChange = (NodeListEntry) counterpart.apply(change);
    Integer targetStart = target.getNodeIndex().getStart(targetChange);
    Integer targetEnd = target.getNodeIndex().getEnd(targetChange);
    if (sourceStart == null || targetStart == null || targetEnd == null) {
      return null;
    }
    int index = line - sourceStart;
    int targetLength = targetEnd - targetStart;
    return () -> {
      String[] text = new String[]{source.getLineText(line)};
      if (index < targetLength) {
        target.replaceLines(targetStart + index, targetStart + index + 1, text);
      } else {
        target.getNodeIndex().removeRow(targetChange, targetLength + 1);
        target.replaceLines(targetEnd, targetEnd, text);
      }
    };
  }
}
