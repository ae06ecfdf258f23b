/*
 * Base for pane blocks, each created on one side's MergeSideBlocks with its DiffBlockType.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class MergeBlock extends NodeListEntry {
	protected MergeBlock(@NotNull MergeSideBlocks side, @NotNull DiffBlockType type) {
		super(side, type);
	}
}
