/*
 * Turns the repository log action into a menu host whose submenu holds one item, the titled
 * selection-log action. Its enabling and performing repeat the parent's repository checks, so
 * choosing the entry itself still opens the repository log.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LogRepositoryMenu extends LogRepositoryAction implements RunnableHost {

  private final Action menu;

  public LogRepositoryMenu(@NotNull LogWindowOpener target,
                           @NotNull BranchNode3 log,
                           @NotNull ActionContext2 ctx,
                           @NotNull ActionOptions options) {
    super(target, log, ctx, options);
    this.menu = LogSelectionAction.createWithTitle(target, log, ctx, options);
  }

  // ---------------------------------------------------------------------
  // Structure
  // ---------------------------------------------------------------------

  @Override
  public void fillMenu(@NotNull MenuBuilder menu) {
    // The parameter shadows the field, so this.menu is needed to add the stored action rather than
    // the builder.
    menu.add(this.menu);
  }

  @Override
  protected boolean isEnabled(@NotNull CommandAwareComponent from) {
    return matchesRepository((BranchNode3) from);
  }

  @Override
  protected void perform(@NotNull Object from) {
    showRepositoryLog((BranchNode3) from);
  }
}
