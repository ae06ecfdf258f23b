/*
 * Drop action whose createOperation builds a rebase-onto-commit operation. The operation targets
 * the factory's target commit and uses the stored head ref and base id, together with the
 * factory's operation host, options and environment filter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseDropAction extends AbstractDropAction {
    final CommitRef3 repository;
    final Sha1Digest baseCommit;
    final RebaseActionFactory factory;

    RebaseDropAction(RebaseActionFactory factory, String baseCommit, String commitID, RepoPaths repoPaths, ActionContext3 repositoryName, CommitRef3 head, Sha1Digest parent) {
        this.factory = factory;
        this.repository = head;
        this.baseCommit = parent;
        super(baseCommit, commitID, repoPaths, repositoryName);
    }

    @Override
    @NotNull
    protected CommandHandler createOperation(@NotNull RepoPaths repositoryId, @NotNull ShellScope operationName) {
        // The target commit id is read from the factory each time an operation is created.
        CommandHandler operation = RebaseOntoOperation.createOntoCommit(new DigestLabel(factory.target.getCommitId()), repositoryId, this.repository, this.baseCommit, this.factory.handler.getOperationHost(), this.factory.listener, operationName, this.factory.filter);
        return operation;
    }
}
