package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Common base type for the blocks stored as row values.
 */
public abstract class MergeBlock extends NodeListEntry {
	protected MergeBlock(@NotNull DiffSide4 side, @NotNull DiffBlockType type) {
		super(side, type);
	}
}
