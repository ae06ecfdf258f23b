/*
 * Pairs a blame entry with a repository node; both fields are set once and read within the
 * package.
 */
package norterex;

public class RepositoryCommitRef {
  final BlameEntry commitRef;
  final RepoNode repoRef;

  protected RepositoryCommitRef(
                              final BlameEntry commit, final RepoNode repository) {
    this.commitRef = commit;
    this.repoRef = repository;
  }

}
