/*
 * Base for snapshot values whose identity combines all of the accessors plus an optional name.
 * equals and hashCode are final and built from the same fields, while extraHashCode and isSameAs
 * let subclasses add their own state. Subclasses supply the data through abstract getters, most of
 * which are declared not null.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ScanSnapshot {

    @NotNull
    public abstract HostedRepositoryLocation getRepository();

    @NotNull
    public abstract TargetRepositoryLocation getBranchRef();

    @NotNull
    public abstract CommitSequenceKey getCommitSequenceKey();

    @NotNull
    public abstract String getLabel();

    @Nullable
    public abstract AuthorName getAuthorName();

    @NotNull
    public abstract Date getLastModified();

    @Nullable
    public abstract String getDescription();

    /**
     * Must agree with isSameAs: two snapshots that isSameAs accepts need equal extra hash codes,
     * or hashed collections cannot find them.
     */
    protected abstract int extraHashCode();

    protected abstract boolean isSameAs(final ScanSnapshot other);

    /**
     * A snapshot is unbound when its hosted location has no repository id.
     */
    public static boolean isUnbound(@NotNull final ScanSnapshot who) {
        if (who == null) {
            throwNullArgument(0);
        }

        return who.getRepository().getRepositoryId() == null;
    }

    private final String name;

    protected ScanSnapshot(@Nullable final String name) {
        this.name = name;
    }

    @Override
    public final int hashCode() {
        final HostedRepositoryLocation location = getRepository();
        final TargetRepositoryLocation ref = getBranchRef();
        final CommitSequenceKey config = getCommitSequenceKey();
        final String label = getLabel();
        final AuthorName endAuthor = getAuthorName();
        final Date publicDate = getLastModified();
        final String description = getDescription();

        final int extra = extraHashCode();

        final int end = endAuthor != null ? endAuthor.hashCode() : 0;
        final int desc = description != null ? description.hashCode() : 0;
        final int name = this.name != null ? this.name.hashCode() : 0;

        // A null author, description or name contributes 0; because of the XOR, swapping two
        // fields with equal hashes gives the same code, and equals still tells such snapshots
        // apart.
        return location.hashCode() ^ ref.hashCode() ^ config.hashCode() ^ label.hashCode() ^ end ^ publicDate.hashCode() ^ desc ^ name ^ extra;
    }

    @Override
    public final boolean equals(final Object obj) {
        // Requires the exact same runtime class, so an instance of a subclass never equals one of
        // its parent or sibling type.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        final HostedRepositoryLocation repositoryLocation1 = getRepository();
        final TargetRepositoryLocation repositoryRef21 = getBranchRef();
        final CommitSequenceKey commitSequenceKey1 = getCommitSequenceKey();
        final String label1 = getLabel();
        final AuthorName author1 = getAuthorName();
        final Date lastModified1 = getLastModified();
        final String description1 = getDescription();

        final ScanSnapshot other = (ScanSnapshot)obj;
        final HostedRepositoryLocation repositoryLocation2 = other.getRepository();
        final TargetRepositoryLocation repositoryRef22 = other.getBranchRef();
        final CommitSequenceKey commitSequenceKey2 = other.getCommitSequenceKey();
        final String label2 = other.getLabel();
        final AuthorName author2 = other.getAuthorName();
        final Date lastModified2 = other.getLastModified();
        final String description2 = other.getDescription();

        // isSameAs runs last, only after every common field and the name have matched.
        return Objects.equals(repositoryLocation1, repositoryLocation2) &&
                Objects.equals(repositoryRef21, repositoryRef22) &&
                Objects.equals(commitSequenceKey1, commitSequenceKey2) &&
                Objects.equals(label1, label2) &&
                Objects.equals(author1, author2) &&
                Objects.equals(lastModified1, lastModified2) &&
                Objects.equals(description1, description2) &&
                Objects.equals(name, other.name) &&
                isSameAs(other);
    }

    /**
     * Ordering value taken from the commit sequence key's sequence, not from getLastModified.
     */
    public final long getTimestamp() {
        final CommitSequenceKey config = getCommitSequenceKey();
        return config.getSequence();
    }

    @Nullable
    public String getName() {
        return name;
    }

    /**
     * This class makes only one null check, so the reported position is always 0.
     */
    private static void throwNullArgument(int argumentNumber) {
        String argument = "0";
        String exceptionMessage = String.format("Argument %s for @NotNull parameter must not be null", argument);
        throw new IllegalArgumentException(exceptionMessage);
    }
}
