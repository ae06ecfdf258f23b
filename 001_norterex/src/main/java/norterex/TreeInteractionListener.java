/*
 * Callbacks for item updates on a node tree, for mouse presses and releases on a node along with
 * the raw SWT event, and for whole-tree refreshes.
 */
package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

public interface TreeInteractionListener {
    void onItemChange(@NotNull TreeNode node, @NotNull TreeItem item);

    void onMouseDown(@NotNull TreeNode node, Event event);

    void onMouseUp(@NotNull TreeNode node, Event event);

    void onRefresh(@NotNull AbstractNodeTree nodeTree);
}
