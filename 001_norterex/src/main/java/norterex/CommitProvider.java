/*
 * Exposes one commit to callers through getCommit.
 */
package norterex;

public interface CommitProvider {
    Commit getCommit();
}
