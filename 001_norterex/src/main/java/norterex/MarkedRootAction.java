/*
 * A "Mark as Good" bisect action bound to one commit. It is enabled when the bisect state reports
 * that commit as untested, and applying it marks that commit good.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class MarkedRootAction extends RootAction
{
  final List items;
  final Sha1Digest mark;

  /**
   * The constructor stores the caller's list and then adds this action to it, so the list collects
   * every action created this way. setText runs after the base constructor has already called
   * initialize.
   */
  MarkedRootAction(LogWindowSelection selection, ActionContext2 context, List actions, Sha1Digest commit)
  {
    super(selection, context);
    this.items = actions;
    this.mark = commit;

    setText("Mark as Good");
    actions.add(this);
  }

  @Override
  protected boolean accepts(BisectState state) {
    return state.isUntested(this.mark);
  }

  @Override
  protected void apply(RepositoryInfo repository, ActionContext2 context) {
    BisectActions.markGood(this.mark, repository, context);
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
