package norterex;

import java.util.List;

/**
 * Deletes the local branches once their deletion was confirmed.
 */
class LocalDeleteCallback extends OptionHandler2 {
  final RepoPaths repository;
  final List<CommitRef3> branches;
  final ActionContext3 ctx;

  LocalDeleteCallback(RepoPaths repository, List<CommitRef3> branches, ActionContext3 ctx) {
    this.repository = repository;
    this.branches = branches;
    this.ctx = ctx;
  }

  @Override
  protected void resetCache() {
    BranchPanelDeleteAction.showStatus(new DeleteLocalBranchesOperation(repository, branches), "Delete", ctx.getCommandContext());
  }
}
