/*
 * Answers enabled and visible queries for one node of a tree: enabled means expanded, visible
 * means selected, each first switching on a tree flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DualCheck implements NodeStateQuery {
	private final AbstractNodeTree source;
	private final TreeNode target;

	DualCheck(@NotNull AbstractNodeTree source, @NotNull TreeNode target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public boolean isEnabled() {
		source.setItemUpdates(true);
		return source.isExpanded(target);
	}

	@Override
	public boolean isVisible() {
		source.setRedrawOnChange(true);
		return source.isSelected(target);
	}

}
