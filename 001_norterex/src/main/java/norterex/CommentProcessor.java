package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the item for one parsed comment; loadComments keeps the returned value so later replies
 * can use it as their parent.
 */
interface CommentProcessor
{
	public AbstractRevisionBase processComment(@NotNull BitbucketRepositoryId repo, long id, @NotNull RevisionDetails pr,
	                                           @NotNull Date date, @NotNull AuthorName author, @NotNull String content,
	                                           @Nullable AbstractRevisionBase parentComment);
}
