/*
 * Dialog that asks for the name of a new feature branch. Everything except the final start step is
 * inherited, and that step creates the named branch from the chosen start commit.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

class FeatureBranchNameDialog
    extends BranchNameDialog
{
  FeatureBranchNameDialog(FlowStartFeatureAction action, String operationTitle, Set<String> existingBranches, ObjectHolder messageStore, CommitRef3 parentBranch, List<String> remotes, String startCommit, String branchNamePrefix, String typeTitle, String typeKey, String helpAnchor, String description, Image image, WindowPlacementProvider windowSizeRegistry, ShellScope scope)
  {
    super(operationTitle, existingBranches, messageStore, parentBranch, remotes, startCommit, branchNamePrefix, typeTitle, typeKey, helpAnchor, description, image, windowSizeRegistry, scope);
  }

  @Override
  protected void runFlow(@NotNull String branchName, @NotNull CommitRef3 startCommit, @NotNull GitFlowFacade baseOps, @NotNull RepositoryChangeListener model, @NotNull OutputListener logger)
      throws GitException
  {
    // New operations from the facade start the branch at startCommit, and the handler gets this
    // dialog's title and parent source.
    baseOps.createOperations().startNamedBranch(branchName, startCommit, new BranchDivergedHandler(getTitle(), getParentSource()), model, logger);
  }
}
