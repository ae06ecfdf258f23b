/*
 * Merges line-comment threads. Two ExtendedRevision values become one that keeps every field of
 * the first, including its anchor, and attaches the second as the final argument.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class LeftCommentMerger extends CommentMerger {

    LeftCommentMerger(PullRequestService service, RepoRef source, CommitInfo info, Sha1Digest sourceCommit,
        Set shownComments) {
        super(source, info, sourceCommit, shownComments);
    }

    protected ExtendedRevision mergeLeft(@NotNull ExtendedRevision left, @NotNull ExtendedRevision right) {
        return new ExtendedRevision((RepoRef)left.getRemote(), left.getId(), left.getNumber(), left.getKind(),
            left.getAuthor(), left.getDate(), left.getContext(), left.getAnchor(), left.getTitle2(), left.getInfo(),
            right);
    }

    @Override
    protected AbstractRevision mergeComment(@NotNull AbstractRevision mergeBase, @NotNull AbstractRevision childCommit) {
        // Both arguments must be ExtendedRevision instances, or the casts throw
        // ClassCastException.
        return this.mergeLeft((ExtendedRevision) mergeBase, (ExtendedRevision) childCommit);
    }
}
