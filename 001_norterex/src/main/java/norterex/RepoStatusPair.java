package norterex;

/**
 * Pairs a commit id with a status.
 */
class RepoStatusPair {
    final CommitId repo;
    final Status status;

    RepoStatusPair(CommitId repo, Status status) {
        this.repo = repo;
        this.status = status;
    }
}
