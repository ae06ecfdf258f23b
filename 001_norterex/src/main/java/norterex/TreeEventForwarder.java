/*
 * Routes tree interaction callbacks to the owning dialog's renderer. Mouse-down goes to
 * measureItem and mouse-up to paintItem, each with the raw SWT event and its node. A refresh
 * disposes the renderer, and item changes are ignored.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

class TreeEventForwarder implements TreeInteractionListener {
    final TreeDialogView owner;

    TreeEventForwarder(TreeDialogView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemChange(@NotNull TreeNode node, @NotNull TreeItem item) {
    }

    @Override
    public void onMouseDown(@NotNull TreeNode node, Event event) {
        this.owner.renderer.measureItem(event, node);
    }

    @Override
    public void onMouseUp(@NotNull TreeNode node, Event event) {
        this.owner.renderer.paintItem(event, node);
    }

    @Override
    public void onRefresh(@NotNull AbstractNodeTree nodeTree) {
        this.owner.renderer.dispose();
    }
}
