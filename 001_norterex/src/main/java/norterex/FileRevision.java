package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Identity is the commit id plus path only; the owning commit data is not part of equality.
 */
public final class FileRevision {

    private final RepositoryIdentity key;
    private final CommitData owner;

    public FileRevision(@NotNull CommitData commitData, @NotNull FsPath path) {
        owner = commitData;
        key = new RepositoryIdentity(commitData.getId(), path);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof FileRevision revision) {
            // Two revisions with equal id and path are equal even when they hold different commit
            // data objects.
            return Objects.equals(key, revision.key);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key.toString();
    }

    @NotNull
    public RepositoryIdentity getKey() {
        RepositoryIdentity result = key;
        return result;
    }

    @NotNull
    public CommitData getOwner() {
        CommitData result = owner;
        return result;
    }

}
