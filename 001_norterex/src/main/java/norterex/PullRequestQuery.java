package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface supporting various ways of filtering pull request queries, e.g. by branch.
 */
public interface PullRequestQuery {
    /**
     * Should add a sub-string of the final query
     */
    void appendQueryString (final @NotNull StringBuilder builder);

    static PullRequestQuery ofBranches (final @Nullable CommitRef3 parentBranchRef, final @NotNull CommitRef3 headBranchRef) {
        if (parentBranchRef != null) {
            // Both refs must be branches, because their names go into base: and head: search
            // terms.
            Assert.isTrue(parentBranchRef.isBranch());
        }
        Assert.isTrue(headBranchRef.isBranch());

        // Every term starts with a space so it can be appended directly after the existing query
        // text.
        return builder -> {
            if (parentBranchRef != null) {
                builder.append(" base:" + parentBranchRef.getNameWithoutRemote());
            }

            builder.append(" head:" + headBranchRef.getNameWithoutRemote());
        };
    }
}
