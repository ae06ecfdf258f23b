/*
 * Contract for a refresh target: a path name plus work-tree and git-dir reachabilities.
 */
package norterex;

public interface RefreshTarget extends StatusHolder, NamedEntry {
    String getPathName();

    Reachability getWorkTreeDir();

    Reachability getGitDir();
}
