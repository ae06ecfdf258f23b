/*
 * Used by pruneEmpty on one node's direct children. It collects the child groups and choices that
 * end up empty. It prunes each child group recursively before testing it, so emptiness spreads
 * upward from the deepest level.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class EmptyNodeCollector implements NodeVisitor {
	EmptyNodeCollector(LayoutNode root, List empties) {
		this.empties = empties;
	}

	final List empties;

	@Override
	public void visitItem(@NotNull DockLeaf item) {
		// pruneEmpty visits only direct children, which are groups and choices, so a leaf arriving
		// here means the tree holds a leaf outside a choice.
		throw new UnsupportedOperationException("unexpected item");
	}

	@Override
	public void visitGroup(@NotNull LayoutNode group) {
		// pruneEmpty recurses into the child group first. It returns false once nothing is left,
		// and then the caller removes the child.
		if (!group.pruneEmpty()) {
			empties.add(group);
		}
	}

	@Override
	public void visitChoice(@NotNull ItemGroup choice) {
		if (!choice.removeInactive()) {
			empties.add(choice);
		}
	}
}
