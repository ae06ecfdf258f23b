package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The location of files as they stand in one commit.
 */
public final class CommitHolder extends FileLocation {
    @NotNull
    final Sha1Digest commitId;

    public CommitHolder(@NotNull Sha1Digest commitId) {
        this.commitId = commitId;
    }

    @NotNull
    public Sha1Digest getCommitId() {
        return commitId;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash use only the commit id, so two holders of the same commit are
        // interchangeable as map keys.
        return obj instanceof CommitHolder && commitId.equals(((CommitHolder) obj).commitId);
    }

    @Override
    public int hashCode() {
        return commitId.hashCode();
    }
}
