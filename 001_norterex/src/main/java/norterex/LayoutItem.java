/*
 * Base for the nodes a group can hold. It keeps a link to the parent group that follows the same
 * attach-then-detach rule as leaves.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public abstract class LayoutItem extends Measurable {
	private LayoutNode parent;

	public LayoutNode getParent() {
		return parent;
	}

	/**
	 * The parent goes from null to a node, or from a node back to null. Reparenting directly trips
	 * an assertion, so removeChild must come before any insert.
	 */
	void setParent(@Nullable LayoutNode parent) {
		if (this.parent != null) {
			Assertions.assertTrue(parent == null);
		} else {
			Assertions.requireNotNull(parent);
		}
		this.parent = parent;
	}
}
