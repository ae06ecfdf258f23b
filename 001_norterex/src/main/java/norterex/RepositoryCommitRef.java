package norterex;

/**
 * Holds a blame entry together with its repository node.
 */
public class RepositoryCommitRef {
  final BlameEntry commitRef;
  final RepositoryNode repoRef;

  protected RepositoryCommitRef(
                              final BlameEntry commit, final RepositoryNode repository) {
    this.commitRef = commit;
    this.repoRef = repository;
  }

}
