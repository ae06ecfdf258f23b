/*
 * Walks the whole tree to find the leaf with a given id and the choice that contains it. It then
 * calls removeItem on that choice with the leaf and normalizes the root. Finding and changing
 * happen in two phases, so the tree is not changed during the traversal.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ItemSelector implements NodeVisitor {
	ItemSelector(LayoutNode root, String targetId) {
		this.root = root;
		this.targetId = targetId;
	}

	final LayoutNode root;
	final String targetId;
	private ItemGroup choice;

	private DockLeaf found;

	@Override
	public void visitItem(@NotNull DockLeaf item) {
		if (targetId.equals(item.getId())) {
			found = item;
		}
	}

	@Override
	public void visitGroup(@NotNull LayoutNode group) {
		// Nop
	}

	@Override
	public void visitChoice(@NotNull ItemGroup choice) {
		// The choice is updated only until the leaf is found. Because a choice is visited just
		// before its items, the last choice recorded is the one holding the leaf.
		if (found == null) {
			this.choice = choice;
		}
	}

	protected void apply() {
		root.traverse(this);
		// If the id is absent, or no choice was seen, the tree is left unchanged.
		if (choice == null || found == null) {
			return;
		}
		choice.removeItem(found);
		root.normalize();
	}
}
