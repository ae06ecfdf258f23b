/*
 * Merges threads that have no file context. Two Revision values become one that carries all of the
 * first one's fields and attaches the second as the final argument.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RightCommentMerger extends CommentMerger {

    RightCommentMerger(PullRequestService service, RepoRef source, CommitInfo info, Sha1Digest sourceCommit,
        Set shownComments) {
        super(source, info, sourceCommit, shownComments);
    }

    protected Revision mergeRight(@NotNull Revision left, @NotNull Revision right) {
        return new Revision((RepoRef)left.getRemote(), left.getId(), left.getNumber(), left.getKind(),
            left.getAuthor(), left.getDate(), left.getContext(), left.getTitle2(), left.getInfo(), right);
    }

    @Override
    protected AbstractRevision mergeComment(@NotNull AbstractRevision mergeBase, @NotNull AbstractRevision childCommit) {
        // Both arguments must be Revision instances, or the casts throw ClassCastException.
        return this.mergeRight((Revision) mergeBase, (Revision) childCommit);
    }
}
