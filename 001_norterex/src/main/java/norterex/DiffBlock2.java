package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Common base type for the blocks stored as row values.
 */
public abstract class DiffBlock2 extends NodeListEntry {
	protected DiffBlock2(@NotNull DiffSide4 side, @NotNull DiffBlockType type) {
		super(side, type);
	}
}
