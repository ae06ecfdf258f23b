/*
 * Handler for the skip-commit dialog. resetCache queues a SkipPatchOperation for the owner's
 * repository under the shared rebase task descriptor.
 */
package norterex;

class SkipCommitCallback extends OptionHandler2 {
    final RebaseContinueHandler owner;

    SkipCommitCallback(RebaseContinueHandler owner) {
        this.owner = owner;
    }

    @Override
    protected void resetCache() {
        owner.rebaseRunner.getCommandContext().execute(new SkipPatchOperation(owner.repository, owner.rebaseRunner.getOperationHost(), owner.resultHandler), owner.createRebaseTaskDescriptor());
    }

}
