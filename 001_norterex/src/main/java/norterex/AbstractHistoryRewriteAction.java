/*
 * Decides whether a history-rewriting action is enabled for a branch node and runs it on the
 * node's primary diff selection. The selection must pass the subclass's matchesCommit test. A
 * non-null overrideFor result then decides, and without one UnmodifiableCommits decides. On
 * execution the commits go through HistoryRewriteGuard, which may ask for confirmation when they
 * are already pushed, before applyToCommit makes the change.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractHistoryRewriteAction extends AbstractRepositoryItem
{
  private final String actionId;

  protected abstract boolean matchesCommit(@NotNull CommitSelection5 selection);

  protected abstract void applyToCommit(@NotNull CommitSelection5 selection);

  protected AbstractHistoryRewriteAction(@NotNull String actionId, @NotNull BranchNode3 node, @NotNull ActionContext2 context, @NotNull ActionOptions options)
  {
    super(node, context, options);
    this.actionId = actionId;
    this.initialize();
  }

  protected final boolean isEnabled(@NotNull BranchNode3 node)
  {
    if (node.getRepositoryOrNull() == null)
      return false;

    CommitSelection5 sel = node.getPrimaryDiff();
    if (!this.matchesCommit(sel))
      return false;

    // TRUE or FALSE from a subclass decides enablement directly and skips the canApply check.
    Boolean override = this.overrideFor(sel);
    if (override != null)
      return override;

    return UnmodifiableCommits.canApply(sel);
  }

  protected final void runFor(@NotNull BranchNode3 node)
  {
    CommitSelection5 sel = node.getPrimaryDiff();
    this.execute(sel);
  }

  @Nullable
  protected Boolean overrideFor(@NotNull CommitSelection5 selection)
  {
    return null;
  }

  protected final void execute(final CommitSelection5 selection)
  {
    ShellScope mc = context.getShellScope();
    Boolean override = overrideFor(selection);
    // FALSE stops here, TRUE goes straight to the guard without the unmodifiable warning, and null
    // proceeds only if warnIfUnmodifiable returns true.
    if (!Boolean.FALSE.equals(override) && (override != null || UnmodifiableCommits.warnIfUnmodifiable(actionId, selection, mc)))
      HistoryRewriteGuard.confirmIfPushed(selection.getSelectedCommits(), actionId, mc, options.getHookRegistry(), context.getChangeFilter(), () -> applyToCommit(selection));
  }

  @Override
  protected boolean isEnabled(@NotNull CommandAwareComponent component)
  {
    return this.isEnabled((BranchNode3) component);
  }

  @Override
  protected void perform(@NotNull Object item)
  {
    this.runFor((BranchNode3) item);
  }
}
