/*
 * Holds a commit hash, an optional note, and a range matcher built from a pattern with optional
 * from and to bounds, all in final fields. Building the matcher can throw WrappedIOException,
 * which the constructor passes on to the caller.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitId {
    private final String sha;
    private final String note;
    private final RegexRangeMatcher identity;

    public CommitId(@NotNull final String sha, @NotNull final String pattern, @Nullable final String from,
                    @Nullable final String to, @Nullable final String note) throws WrappedIOException {
        this.sha = sha;
        this.note = note;
        this.identity = RegexRangeMatcher.create(pattern, from, to);
    }

    @NotNull
    public String getSha() {
        return sha;
    }

    @Nullable
    public String getNote() {
        return note;
    }

    @NotNull
    public RegexRangeMatcher getIdentity() {
        return identity;
    }
}
