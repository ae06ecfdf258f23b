/*
 * Runs the follow-up command once the fetch-more dialog is accepted, reading the choice the dialog
 * stored. With all commits chosen it submits a RemoteDeleteTask for the repository and remote;
 * otherwise it submits a FetchBranchesTask with the selected branches. Both go to the action's
 * command context under the operation name Fetch More.
 */
package norterex;

import java.util.List;

class FetchMoreJob extends OptionHandler2 {
  final FetchMoreDialog dialog;
  final RepositoryInfo repository;
  final RemoteRefs remote;
  final FetchRemoteAction action;

  FetchMoreJob(FetchRemoteAction action, FetchMoreDialog dialog, RepositoryInfo repository, RemoteRefs remote) {
    this.action = action;
    this.dialog = dialog;
    this.repository = repository;
    this.remote = remote;
  }

  @Override
  protected void resetCache() {
    OperationName operationName = new OperationName("Fetch More");

    if(this.dialog.isAllCommits()) {
      this.action.repositoryModel.getCommandContext().run(new RemoteDeleteTask(this.repository, this.remote), operationName);
    } else {
      List selectedBranches = this.dialog.getSelectedBranches();
      this.action.repositoryModel.getCommandContext().run(new FetchBranchesTask(selectedBranches, this.repository, this.remote), operationName);
    }

  }
}
