/*
 * Presents a Sha1Digest as a named reference: getName gives the full hex digest, the short and
 * display names its abbreviation, and toString the same text as getName.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DigestLabel implements DisplayNamedRef
{
    private final Sha1Digest digest;

    /**
     * Maps a null digest to null instead of a label.
     */
    public static @Nullable NamedRef2 fromNullable(@Nullable Sha1Digest digest)
    {
        return digest != null ? new DigestLabel(digest) : null;
    }

    public DigestLabel(@NotNull Sha1Digest digest)
    {
        this.digest = digest;
    }

    @Override
    public @NotNull String getName()
    {
        return digest.toHexString();
    }

    @Override
    public @NotNull String getShortName()
    {
        // Both the short name and display name use the abbreviated form, while getName gives all 40 hex
        // characters.
        return ObjectIds.abbreviate(digest);
    }

    @Override
    public String toString()
    {
        return digest.toString();
    }

    @Override
    public @NotNull String getDisplayName()
    {
        return ObjectIds.abbreviate(digest);
    }

    @Override
    public int hashCode()
    {
        return digest.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        // Compares by exact class and digest; hashCode delegates to the digest too, keeping the
        // two consistent.
        if (o == null || o.getClass() != getClass())
            return false;
        return digest.equals(((DigestLabel)o).digest);
    }

    public Sha1Digest getDigest()
    {
        return digest;
    }
}
