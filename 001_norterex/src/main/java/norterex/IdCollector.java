/*
 * Adds every leaf id reachable by traverse into a caller-supplied set. Groups and choices are
 * ignored.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class IdCollector implements NodeVisitor {
	IdCollector(LayoutNode root, Set ids) {
		this.ids = ids;
	}

	final Set ids;

	@Override
	public void visitItem(@NotNull DockLeaf item) {
		String id = item.itemId;
		// The assertion fails when the id is already in the set, including ids placed there before
		// this collector ran.
		Assertions.assertTrue(ids.add(id));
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
