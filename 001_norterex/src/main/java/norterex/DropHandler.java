package norterex;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drop target of a branch tree for objects dragged inside the application: while such a drag is
 * on, the dragged object is held by {@link DraggedObjectHolder}, and it can be dropped onto the node under
 * the pointer when the subclass accepts it.
 */
abstract class DropHandler extends DropTargetAdapter {
    private final AbstractNodeTree tree;

    protected DropHandler(@NotNull AbstractNodeTree tree) {
        this.tree = tree;
    }

    protected abstract boolean canDrop(BranchTreeNode node, Object data, boolean isOperationCopy, DropTargetEvent event);

    /**
     * @param localPoint the drop point relative to the node's row
     */
    protected abstract void performDrop(BranchTreeNode node, Object data, Point localPoint, boolean isOperationCopy, DropTargetEvent event);

    /**
     * Installs this handler as the tree's drop target.
     */
    public final void register() {
        tree.addDropTarget(DND.DROP_MOVE | DND.DROP_COPY, new Transfer[]{ListTransfer.getInstance()}, this);
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        dragOver(event);
    }

    @Override
    public void dragOperationChanged(DropTargetEvent event) {
        dragOver(event);
    }

    @Override
    public void dragOver(DropTargetEvent event) {
        event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
        BranchTreeNode node = nodeAt(event);
        Object data = DraggedObjectHolder.getValue();
        if (node == null || data == null || !canDrop(node, data, isCopy(event), event)) {
            event.detail = DND.DROP_NONE;
        }
        else if (event.detail == DND.DROP_NONE || event.detail == DND.DROP_DEFAULT) {
            event.detail = (event.operations & DND.DROP_MOVE) != 0 ? DND.DROP_MOVE : DND.DROP_COPY;
        }
    }

    @Override
    public void drop(DropTargetEvent event) {
        BranchTreeNode node = nodeAt(event);
        Object data = DraggedObjectHolder.getValue();
        boolean copy = isCopy(event);
        if (node == null || data == null || !canDrop(node, data, copy, event)) {
            event.detail = DND.DROP_NONE;
            return;
        }

        Point point = tree.getTree().toControl(event.x, event.y);
        Rectangle bounds = ((TreeItem) event.item).getBounds();
        performDrop(node, data, new Point(point.x - bounds.x, point.y - bounds.y), copy, event);
    }

    private static boolean isCopy(DropTargetEvent event) {
        return event.detail == DND.DROP_COPY;
    }

    @Nullable
    private BranchTreeNode nodeAt(DropTargetEvent event) {
        if (!(event.item instanceof TreeItem item)) {
            return null;
        }
        return (BranchTreeNode) tree.getNodeOf(item);
    }
}
