/*
 * Action that opens, in the browser, the context string of the combined status belonging to the
 * single selected branch. canRun needs a history source and a non-null status context.
 * isEnabledFor also requires a history source, plus at least one selected ref. getRefName yields
 * null when no single branch is selected or that branch has no status.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenCiResultInBrowserAction extends AbstractBranchAction
{

  public OpenCiResultInBrowserAction(RevisionViewModel historyData)
  {
    super(historyData);
  }

  @Override
  protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext userAction)
  {
    if (!hasRef(repoContext))
    {
      return false;
    }
    return getRefName(repoContext) != null;
  }

  @Override
  protected boolean isEnabledFor(@NotNull RepoContext repoContext, @Nullable ActionContext userAction)
  {
    final StatusSnapshot gitStatus = repoContext.getHistory();
    if (gitStatus.getSource() == null)
    {
      return false;
    }

    final RefSelection2 fileOptions = repoContext.getFileOptions();
    return !fileOptions.getAllRefs().isEmpty();
  }

  @Override
  protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext userAction)
  {
    // requireNotNull guards the nullable lookup, which is repeated here rather than taken from
    // canRun.
    BrowserLauncher.open(Assertions.requireNotNull(getRefName(repoContext)));
  }

  private static boolean hasRef(@NotNull RepoContext forData)
  {
    return forData.getHistory().getSource() != null;
  }

  @Nullable
  private static String getRefName(@NotNull RepoContext forData)
  {
    final PullRequestReviewBase selectedNode = forData.getFileOptions().getSingleBranch();
    if (selectedNode == null)
    {
      return null;
    }
    final StatusSnapshot gitStatus = forData.getHistory();
    final CombinedStatus refSet = gitStatus.statusOf(selectedNode);
    return refSet != null
           ? refSet.getContext()
           : null;
  }
}
