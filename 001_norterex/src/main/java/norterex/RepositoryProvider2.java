/*
 * Supplies the Git repository that its callers operate on.
 */
package norterex;

public interface RepositoryProvider2 {

    GitRepository getRepository();
}
