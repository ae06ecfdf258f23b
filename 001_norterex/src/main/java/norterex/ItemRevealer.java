package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Selects nodes in a tree on behalf of a running command. Once the user has selected something
 * else, the revealer leaves the selection alone.
 */
final class ItemRevealer {
	private final AbstractNodeTree tree;
	private final boolean scroll;
	@Nullable
	private TreeNode selected;

	/**
	 * @param scroll whether a selected node is also scrolled into view
	 */
	ItemRevealer(@NotNull AbstractNodeTree tree, boolean scroll) {
		this.tree = tree;
		this.scroll = scroll;
	}

	/**
	 * Selects the node, or clears the selection for null, unless the tree's selection is no longer
	 * the one this revealer made last. Must run on the SWT thread.
	 */
	public void select(@Nullable TreeNode node) {
		DisplayManager.checkSwtThread();
		if (tree.isDisposed()) {
			return;
		}

		List current = tree.getSelectedNodes();
		// Untouched means nothing selected when this revealer set nothing, or exactly its last
		// node, compared by identity.
		boolean untouched = selected == null ? current.isEmpty() : current.size() == 1 && current.get(0) == selected;
		// Any other selection, e.g. two nodes or another node, makes the call a no-op until the
		// tree again shows exactly the last node set here.
		if (!untouched) {
			return;
		}

		// Remembered so the next call can tell whether the user changed the selection.
		selected = node;
		tree.setSelectedNode(node);
		if (node != null && scroll) {
			tree.scrollToNode(node);
		}
	}
}
