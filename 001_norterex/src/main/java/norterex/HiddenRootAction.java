/*
 * A bisect action that is enabled only when the bisect state reports untested for a null commit.
 * Applying it marks good with a null commit, and both doAccept and execute go through the
 * RootAction base logic.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class HiddenRootAction extends RootAction
{
  HiddenRootAction(LogWindowSelection selection, ActionContext2 context)
  {
    super(selection, context);
  }

  @Override
  protected boolean accepts(BisectState state) {
    return state.isUntested(null);
  }

  @Override
  protected void apply(RepositoryInfo repository, ActionContext2 context)
  {
    BisectActions.markGood(null, repository, context);
  }

  @Override
  protected boolean doAccept(@NotNull CommandAwareComponent component) {
    return super.isApplicable((LogWindowSelection)component);
  }

  @Override
  protected void execute(@NotNull Object object) {
    super.applyTo((LogWindowSelection)object);
  }
}
