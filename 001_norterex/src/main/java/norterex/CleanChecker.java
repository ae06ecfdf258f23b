/*
 * Decides whether a repository client's working tree counts as clean, and may throw GitException.
 */
package norterex;

public interface CleanChecker {
  boolean isClean(RepositoryClient client) throws GitException;
}
