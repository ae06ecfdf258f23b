/*
 * Mirrors LogRepositoryMenu the other way round: a selection-log action whose submenu holds the
 * action titled "Log Repository". Enabling and performing go to the superclass's matchesLog and
 * showLog, so the entry itself opens the selection log.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LogSelectionMenu extends LogSelectionAction implements RunnableHost {

  private final Action menu;

  public LogSelectionMenu(@NotNull LogWindowOpener target,
                          @NotNull BranchNode3 log,
                          @NotNull ActionContext2 ctx,
                          @NotNull ActionOptions options) {
    super(null, false, false, target, log, ctx, options);
    this.menu = LogRepositoryAction.createRepositoryWithTitle(target, log, ctx, options);
  }

  // ---------------------------------------------------------------------
  // Structure
  // ---------------------------------------------------------------------

  @Override
  public void fillMenu(@NotNull MenuBuilder menu) {
    // The parameter shadows the field, so this.menu is needed to add the stored action.
    menu.add(this.menu);
  }

  @Override
  protected boolean isEnabled(@NotNull CommandAwareComponent from) {
    return super.matchesLog((BranchNode3) from);
  }
  @Override
  protected void perform(@NotNull Object from) {
    super.showLog((BranchNode3) from);
  }

}
