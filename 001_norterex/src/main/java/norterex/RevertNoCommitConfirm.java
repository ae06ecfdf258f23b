package norterex;

import java.util.List;

/**
 * Confirm handler that queues reverting the commits without committing the result.
 */
class RevertNoCommitConfirm extends OptionHandler2 {
    final RevertActions owner;
    final RepositoryInfo repository;
    final List<Sha1Digest> commits;

    RevertNoCommitConfirm(RevertActions owner, RepositoryInfo repository, List<Sha1Digest> commits) {
        this.owner = owner;
        this.repository = repository;
        this.commits = commits;
    }

    @Override
    protected void resetCache() {
        owner.startRevert(repository, commits, false);
    }
}
