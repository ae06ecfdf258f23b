/*
 * Comment model whose setHandler and selectItem do nothing beyond asserting a non-null argument;
 * it is used for CommentModel.EMPTY.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class NullCommentModel extends EmptyRefResolver implements CommentModel {

	@Override
	public void setHandler(@NotNull final ChangeListener2 c) {
		assert c != null;
		// do nothing
	}

	@Override
	public void selectItem(@NotNull final BranchContent c) {
		assert c != null;
		// do nothing
	}
}
