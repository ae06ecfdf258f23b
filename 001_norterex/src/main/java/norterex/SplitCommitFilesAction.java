/*
 * Branch action that splits the files listed in the graph options off a single selected commit
 * through SplitOffFilesAction.splitOffFiles. It applies when the selection yields one entry marked
 * remote and the graph options hold at least one item.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class SplitCommitFilesAction extends BranchActionSet {
  public SplitCommitFilesAction(@NotNull RevisionViewModel revisionViewing) {
    super(RebaseStrings.getSplitOffFilesTitle(), revisionViewing);
  }

  @Override
  protected boolean isApplicable(@NotNull CommitSelection3 commitSelection, RepoContext repoContext, @NotNull ActionContext context) {
    CommitNodeAdapter commitNode = commitSelection.getSingleEntry();
    if (commitNode != null && commitNode.isRemote()) {
      CommitFilesState commitOptions = repoContext.getGraphOptions();
      // Example: a single remote commit with zero listed items gives false, and so does any
      // selection without a single entry.
      int commitCount = commitOptions.getItems().size();
      return commitCount > 0;
    }

    return false;
  }

  @Override
  protected void perform(@NotNull CommitSelection3 context, @NotNull RepoContext repoContext, @NotNull ActionContext actionContext) {
    CommitFilesState commitOptions = repoContext.getGraphOptions();
    // The paths are read at run time from the graph options, so they reflect the list as it is
    // when the action runs.
    List<FsPath> commits = ((List<BaseCommitNode>) commitOptions.getItems()).stream().map(BaseCommitNode::getPath).collect(Collectors.toList());

    // Relies on isApplicable having found a single entry; a null here makes requireNotNull fail.
    CommitNodeAdapter commit = Assertions.requireNotNull(context.getSingleEntry());
    SplitOffFilesAction.splitOffFiles(commits, repoContext.getRepository(), commit, actionContext.getWorkspace(), actionContext.getUiContext());
  }
}
