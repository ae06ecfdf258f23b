/*
 * Option listener for the split-commit dialog. resetCache runs a ModifySplitTask on the owner's
 * split commit, while onCancel continues the rebase through the owning handler.
 */
package norterex;

class ContinueRebaseCallback extends AbstractOptionListener {
    final RebaseContinueHandler owner;

    ContinueRebaseCallback(RebaseContinueHandler owner) {
        this.owner = owner;
    }

    @Override
    protected void resetCache() {
        owner.rebaseRunner.getCommandContext().execute(new ModifySplitTask(owner.repository, owner.splitCommitId),
                new OperationName(RebaseStrings.getRebaseTitle()));
    }

    @Override
    protected void onCancel() {
        owner.continueRebase(owner.rebaseRunner.getShellScope());
    }
}
