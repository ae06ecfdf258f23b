package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository view with its head commit and ref.
 */
public interface RepositoryView2 {
    @NotNull
    Sha1Digest getHead();
    @NotNull
    CommitRef3 getRef();
}
