/*
 * Query about one commit: holds its digest next to the ref-name set that the HostingQuery base
 * stores.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CommitQuery extends HostingQuery {
    private final Sha1Digest commit;

    public CommitQuery(@NotNull Sha1Digest commit, @NotNull RefNameSet refNameSet) {
        super(refNameSet);
        this.commit = commit;
    }

    public final Sha1Digest getCommit() {
        return this.commit;
    }
}
