package norterex;

import java.util.List;

/**
 * Answer handler of the revert question: Revert & Commit reverts and commits, Revert only reverts,
 * Cancel does nothing.
 */
class RevertAndCommitConfirm extends AbstractOptionListener {
    final RevertActions owner;
    final RepositoryInfo repository;
    final List<Sha1Digest> commits;

    RevertAndCommitConfirm(RevertActions owner, RepositoryInfo repository, List<Sha1Digest> commits) {
        this.owner = owner;
        this.repository = repository;
        this.commits = commits;
    }

    @Override
    protected void resetCache() {
        owner.startRevert(repository, commits, true);
    }

    @Override
    protected void onCancel() {
        owner.startRevert(repository, commits, false);
    }
}
