/*
 * Action for the history view that checks out the focused commit via CheckoutAction. canRun
 * compares the first commit of the tree options with the head commit of the filter's repository
 * and allows the action only when they differ. execute re-reads the focused node and returns
 * silently if the node or its id is missing.
 */
package norterex;

import java.util.Objects;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * Checks out the focused commit, if it differs from the head of the current filter.
 */
public final class CheckoutFocusedCommitAction extends RefTypeAction
{
  private final @NotNull ResourceOpener historyFilter;
  private final AppContext repoSettings;

  public CheckoutFocusedCommitAction(@NotNull ResourceOpener historyFilter, @NotNull AppContext repoSettings, @NotNull RevisionViewModel historyData)
  {
    super(historyData, ViewSection.history, ViewSection.refs);
    this.historyFilter = historyFilter;
    this.repoSettings = repoSettings;
  }

  @Override
  protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext userAction)
  {
    final CommitListState pref = repoContext.getTreeOptions();
    final Sha1Digest filteredCommit = NullableValue.map(pref.firstCommit(), node -> (node).getCommitId());
    if (filteredCommit == null)
    {
      return false;
    }
    final Sha1Digest mergedCommit = (Sha1Digest) NullableValue.of(pref.getFilter())
      .map(model -> ((RepositoryModel) model).getRepository())
      .map(graph -> ((CommitGraph) graph).getHead())
      .map(node -> ((CommitNode) node).getCommitId())
      .get();
    // Objects.equals accepts nulls, so a missing head commit counts as different from the non-null
    // focused commit and enables the action.
    return !Objects.equals(filteredCommit, mergedCommit);
  }

  @Override
  protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext userAction)
  {
    final CommitNode focusedCommitNode = repoContext.getTreeOptions().firstCommit();
    if (focusedCommitNode == null)
    {
      return;
    }
    final Sha1Digest sha1 = focusedCommitNode.getCommitId();
    if (sha1 == null)
    {
      return;
    }
    CheckoutAction.checkoutBranchOrCommit(sha1, repoContext.getRepository(), historyFilter, userAction, repoSettings, getErrorHandler());
  }
}
