/*
 * The lambda shape ThreadVisitor passes to CommentMerger.readThread to build a revision from one
 * comment's fields.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

interface CommentFactory {

    AbstractRevision createComment(@NotNull RepoRef repository, long id, int kind, @NotNull Sha1Digest sha,
        @NotNull Date date, @NotNull AuthorName author, @NotNull String title, CommitInfo info);
}
