/*
 * The base class for bisect actions on a log window selection, with static factories that pick the
 * concrete subclass. doAccept asks isApplicable, which requires a selected node and a non-null
 * bisect head state that the subclass's accepts approves. execute calls apply with the selection's
 * repository and the context stored at construction. Subclasses override accepts and apply, or
 * override isApplicable to skip the state check.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

abstract class RootAction
  extends BaseFileAction
{
  private final ActionContext2 context;

  protected abstract void apply(RepositoryInfo repository, ActionContext2 context);

  public static Action createPlain(LogWindowSelection selection, ActionContext2 context)
  {
    return new PlainRootAction(selection, context);
  }

  public static Action createHidden(LogWindowSelection selection, ActionContext2 context) {
    return new HiddenRootAction(selection, context);
  }

  public static Action createVisible(LogWindowSelection selection, ActionContext2 context) {
    return new VisibleRootAction(selection, context);
  }

  /**
   * The marked variants also take a list, and the new action adds itself to that list during
   * construction.
   */
  public static Action createMarked(@NotNull Sha1Digest commit, LogWindowSelection selection, ActionContext2 context, List actions) {
    return new MarkedRootAction(selection, context, actions, commit);
  }

  public static Action createMarkedAlt(@NotNull Sha1Digest commit, LogWindowSelection selection, ActionContext2 context, List actions) {
    return new MarkBadAction(selection, context, actions, commit);
  }

  /**
   * initialize runs inside this constructor, before any subclass constructor body. Any field a
   * subclass assigns in its own constructor, such as a stored commit, is therefore still null at
   * that point.
   */
  RootAction(@NotNull LogWindowSelection selection, ActionContext2 context)
  {
    super(selection);

    this.context = context;
    initialize();
  }

  protected boolean isApplicable(@NotNull LogWindowSelection selection)
  {
    if (!selection.hasNode(true))
    {
      return false;
    }
    // A null state makes the action inapplicable without calling accepts.
    BisectState state = BisectActions.getBisectHeadRef(selection.getRepository(true));

    return (state != null) && (accepts(state));
  }

  protected final void applyTo(@NotNull LogWindowSelection selection)
  {
    apply(selection.getRepository(true), this.context);
  }

  /**
   * By default every state is accepted, so a subclass that does not override this needs only a
   * non-null bisect state.
   */
  protected boolean accepts(BisectState state) {
    return true;
  }

  @Override
  protected boolean doAccept(@NotNull CommandAwareComponent component) {
    return isApplicable((LogWindowSelection)component);
  }

  @Override
  protected void execute(@NotNull Object object) {
    applyTo((LogWindowSelection)object);
  }
}
