/*
 * Branch history provider that is also told about selected branch content and about a change
 * handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommentModel extends BranchHistoryProvider {

	CommentModel EMPTY = new NullCommentModel();

	void selectItem(@NotNull BranchContent content);

	void setHandler(@NotNull ChangeListener2 handler);
}
