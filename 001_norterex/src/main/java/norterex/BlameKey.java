/*
 * Immutable value key that combines a file path, a revision, four blame flags and a charset, for
 * use as a hash key. The path, the revision and the charset may each be null.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class BlameKey {
    private final FilePath path;
    private final CheckoutParams revision;
    private final boolean followRenames;
    private final boolean ignoreWhitespace;
    private final boolean detectMoves;
    private final boolean detectCopies;
    private final Charset charset;

    /**
     * Protected, so keys are created through subclasses or from within the package.
     */
    protected BlameKey(@Nullable FilePath path, @Nullable CheckoutParams revision, boolean followRenames, boolean ignoreWhitespace, boolean detectMoves, boolean detectCopies, @Nullable Charset charset) {
        this.path = path;
        this.revision = revision;
        this.followRenames = followRenames;
        this.ignoreWhitespace = ignoreWhitespace;
        this.detectMoves = detectMoves;
        this.detectCopies = detectCopies;
        this.charset = charset;
    }

    @Override
    public boolean equals(Object o) {
        // The class must match exactly, so a subclass instance never equals a plain BlameKey even
        // when all fields are equal.
        if (o == null || o.getClass() != getClass())
            return false;
        BlameKey other = (BlameKey) o;
        // Paths are compared through FilePath.isSameLocation rather than equals. Revision and
        // charset use Objects.equals, so two nulls match, and all four flags must be identical.
        return FilePath.isSameLocation(path, other.path)
                && Objects.equals(revision, other.revision)
                && followRenames == other.followRenames
                && ignoreWhitespace == other.ignoreWhitespace
                && detectMoves == other.detectMoves
                && detectCopies == other.detectCopies
                && Objects.equals(charset, other.charset);
    }

    /**
     * Booleans are XORed as 0 or 1, so two true flags cancel out; this only weakens spreading,
     * equality is still decided by equals. A null charset hashes as 0, since the constructor
     * accepts null.
     */
    @Override
    public int hashCode() {
        //noinspection ConstantConditions
        return (path != null ? path.hashCode() : 0)
                ^ (revision != null ? revision.hashCode() : 0)
                ^ (followRenames ? 1 : 0)
                ^ (ignoreWhitespace ? 1 : 0)
                ^ (detectMoves ? 1 : 0)
                ^ (detectCopies ? 1 : 0)
                ^ (charset != null ? charset.hashCode() : 0);
    }
}
