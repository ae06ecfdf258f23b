/*
 * Query that pairs a commit id and ref-name set, inherited from CommitQuery, with a non-null
 * CommitRef3 details object exposed through a getter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CommitListQuery extends CommitQuery {
    @NotNull
    private final CommitRef3 commitDetails;

    public CommitListQuery(@NotNull Sha1Digest commit, @NotNull CommitRef3 commitDetails, @NotNull RefNameSet refNameSet) {
        super(commit, refNameSet);
        this.commitDetails = commitDetails;
    }

    @NotNull
    public CommitRef3 getCommitDetails() {
        return this.commitDetails;
    }
}
