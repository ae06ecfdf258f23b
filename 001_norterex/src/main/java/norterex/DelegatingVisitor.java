/*
 * Wraps another visitor so that a breadth-first walk can find the groups it still has to expand.
 * It forwards every callback to the wrapped visitor. It also queues each group it sees and walks
 * into each choice's items, so the caller only has to drain the queue.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class DelegatingVisitor implements NodeVisitor {
	DelegatingVisitor(LayoutNode root, NodeVisitor delegate, List collected) {
		this.delegate = delegate;
		this.collected = collected;
	}

	final NodeVisitor delegate;
	final List collected;

	@Override
	public void visitItem(@NotNull DockLeaf item) {
		delegate.visitItem(item);
	}

	@Override
	public void visitGroup(@NotNull LayoutNode group) {
		delegate.visitGroup(group);
		// Appending the group to the shared queue makes traverse expand this group after the
		// groups already queued, which gives breadth-first order.
		collected.add(group);
	}

	@Override
	public void visitChoice(@NotNull ItemGroup choice) {
		delegate.visitChoice(choice);
		// The delegate sees the choice before any of its items, so visitors like ItemSelector can
		// remember the enclosing choice before they meet the item.
		for (DockLeaf item : (List<DockLeaf>) choice.getItems()) {
			visitItem(item);
		}
	}
}
