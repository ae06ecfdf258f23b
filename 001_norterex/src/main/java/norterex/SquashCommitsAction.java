/*
 * Branch action titled "Squash Commits" that squashes the selected commits through a
 * SquashCommitCreator built with the HISTORY_TAB callback.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SquashCommitsAction extends BranchActionSet {
  public SquashCommitsAction(RevisionViewModel revisionViewing) {
    super("Squash Commits", revisionViewing);
  }

  @Override
  protected boolean isApplicable(@NotNull CommitSelection3 commitSelection, RepoContext rep, @NotNull ActionContext cont) {
    // A null result from findSquashableCommits with false means the selection cannot be squashed,
    // so the action is unavailable.
    List list = AbstractSquashAction.findSquashableCommits(commitSelection, false);
    return list != null;
  }

  @Override
  protected void perform(@NotNull CommitSelection3 context, @NotNull RepoContext repoContext, @NotNull ActionContext actionContext) {
    // Called again at run time with true; a null result makes the action return without doing
    // anything.
    List nodes = AbstractSquashAction.findSquashableCommits(context, true);
    if (nodes == null) {
      return;
    }

    ActionContext3 executor = actionContext.getExecutor();
    ActionOptions actionOptions = actionContext.getUiContext();
    SquashCommitCreator operation = new SquashCommitCreator(this, HISTORY_TAB, actionOptions, executor);
    // The executor's command context and shell scope are passed to squash along with the commit
    // list.
    operation.squash(nodes, executor.getCommandContext(), executor.getShellScope());
  }
}
