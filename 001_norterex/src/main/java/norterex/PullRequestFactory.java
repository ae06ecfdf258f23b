package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a AbstractHostedRepositoryLocation from the branch refs and the commit; the origin and the clone URLs
 * may be null.
 */
interface PullRequestFactory {
    AbstractHostedRepositoryLocation create (
        final @Nullable GitHubRepository originUrl,
        final @Nullable CloneUrls remoteCloneUrls,
        final @NotNull CommitRef3 branchRef,
        final @NotNull CommitRef3 target,
        final @NotNull Sha1Digest commit
    );
}
