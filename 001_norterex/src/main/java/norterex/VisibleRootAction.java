/*
 * A bisect action that is enabled when isUntestedCommit on the bisect state returns true for a
 * null commit. Applying it marks bad with a null commit, and both acceptance and execution use the
 * RootAction base logic.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class VisibleRootAction extends RootAction
{
  VisibleRootAction(LogWindowSelection selection, ActionContext2 context)
  {
    super(selection, context);
  }

  @Override
  protected boolean accepts(BisectState state) {
    return state.isUntestedCommit(null);
  }

  @Override
  protected void apply(RepositoryInfo repository, ActionContext2 context)
  {
    BisectActions.markBad(null, repository, context);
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
