/*
 * Holds the blocks of one pane; applyResults clears and refills it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MergeSideBlocks extends NodeList {
	public MergeSideBlocks(@NotNull MergeModel model) {
		super();
	}
}
