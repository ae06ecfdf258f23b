/*
 * Finds the leaf with a given id during a traversal and reports it through a one-element array
 * that the caller reads afterward.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ItemFinder implements NodeVisitor {
	ItemFinder(String targetId, DockLeaf[] result) {
		this.targetId = targetId;
		this.result = result;
	}

	final String targetId;
	final DockLeaf[] result;

	@Override
	public void visitItem(@NotNull DockLeaf item) {
		if (targetId.equals(item.itemId)) {
			// Each match overwrites the slot, so if ids repeat, the last leaf in breadth-first
			// order wins.
			result[0] = item;
		}
	}

	@Override
	public void visitGroup(@NotNull LayoutNode group) {
		// Nop
	}

	@Override
	public void visitChoice(@NotNull ItemGroup choice) {
		// Nop
	}
}
