/*
 * A bisect reset action. It is applicable when the selection has a node and its repository can
 * reset bisect, without the base class's bisect-head check, and applying it resets the bisect.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PlainRootAction extends RootAction
{
  PlainRootAction(LogWindowSelection selection, ActionContext2 context)
  {
    super(selection, context);
  }

  /**
   * This override replaces the base test entirely, so accepts is never consulted for this action.
   */
  @Override
  protected boolean isApplicable(@NotNull LogWindowSelection selection)
  {
    return (selection.hasNode(true)) && (BisectActions.canResetBisect(selection.getRepository(true)));
  }

  @Override
  protected void apply(RepositoryInfo repository, ActionContext2 context)
  {
    BisectActions.resetBisect(repository, context);
  }

  @Override
  protected boolean doAccept(@NotNull CommandAwareComponent component) {
    return isApplicable((LogWindowSelection)component);
  }

  @Override
  protected void execute(@NotNull Object object) {
    super.applyTo((LogWindowSelection)object);
  }
}
