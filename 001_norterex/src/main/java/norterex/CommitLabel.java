/*
 * Pairs a commit id with an optional branch name. ResolveLabels creates these and leaves the name
 * null when the branch lookup gives none.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitLabel {
    @NotNull
    final Sha1Digest commit;
    @Nullable
    final String label;

    public CommitLabel(@NotNull Sha1Digest commit, @Nullable String label) {
        this.commit = commit;
        this.label = label;
    }
}
