package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit as a {@link RepositoryView} hands it out: callers keep it only to pass it back to the
 * same view, and read its id.
 */
public interface CommitHandle {
    @NotNull
    Sha1Digest getId();
}
