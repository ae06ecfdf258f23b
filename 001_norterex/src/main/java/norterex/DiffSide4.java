package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The model argument is accepted here but not kept.
 */
public final class DiffSide4 extends NodeList {
	public DiffSide4(@NotNull MergeModel model) {
		super();
	}
}
