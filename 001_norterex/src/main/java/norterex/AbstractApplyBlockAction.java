package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Menu entry of a two-way view that takes over the whole change under the caret.
 */
final class AbstractApplyBlockAction
{
  private AbstractApplyBlockAction()
  {
  }

  /**
   * Offers the given action when the line belongs to a change of the side it is taken from.
   */
  public static void apply(@NotNull String label, int line, @NotNull MenuBuilder menu, @NotNull CompareModel model,
                           boolean fromLeft, @NotNull Runnable action)
  {
    SidePane source = fromLeft ? model.getLeftPane() : model.getRightPane();
    NodeListEntry change = source.getNodeAt(line);
    if (change != null && !change.getContent().isVisible()) {
      menu.add(new RunnableAction2(label, action));
    }
  }
}
