/*
 * Match-side block that links to the left and right ResultViews built for the same change. Both
 * links stay null until setLinks, which MergeController calls after creating all three blocks.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LinkedBlock extends MergeBlock {
	private ResultView left;
	private ResultView right;

	public LinkedBlock(MergeSideBlocks side, DiffBlockType type) {
		super(side, type);
	}

	public ResultView getLeft() {
		return this.left;
	}

	public ResultView getRight() {
		return this.right;
	}

	public void setLinks(@NotNull ResultView left, @NotNull ResultView right) {
		this.left = left;
		this.right = right;
	}
}
