/*
 * Callback that builds a positioned comment from a GitLab note's parsed id, sequence, request,
 * date, author and text.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

interface GitLabNoteProcessor {
    AbstractPositionedComment processComment(@NotNull GitLabProjectId repository, long id, long sequence, @NotNull BitBucketInlineComment request, @NotNull Date date, @NotNull AuthorName author, @NotNull String text);
}
