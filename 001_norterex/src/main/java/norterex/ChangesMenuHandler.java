package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Replays the "Changes" hamburger menu into a requested menu: separators request a separator, and
 * actions are added only when the registry resolves them.
 */
class ChangesMenuHandler extends MenuVisitor
{
  final MenuBuilder target;
  final ActionRegistry actions;

  /**
   * The factory argument is not stored.
   */
  ChangesMenuHandler(MainMenuFactory factory, MenuBuilder target, ActionRegistry actions)
  {
    this.target = target;
    this.actions = actions;
  }

  @Override
  protected void visitSeparator()
  {
    // Only marks the need; the builder decides where a separator ends up.
    this.target.markSeparatorNeeded();
  }

  @Override
  protected void visitAction(@NotNull ActionEvent event)
  {
    // When findAction resolves nothing, addIfPresent adds no item.
    this.target.addIfPresent(this.actions.findAction(event));
  }
}
