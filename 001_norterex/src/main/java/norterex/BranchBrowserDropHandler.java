/*
 * Lets a NodeDropHandler, which works on items rather than tree nodes, decide on and carry out
 * drops onto the branch tree. Each callback unwraps the target node to its item and passes the
 * remaining drop arguments through unchanged.
 */
package norterex;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;

/**
 * Adapts the passed {@link NodeDropHandler}.
 */
class BranchBrowserDropHandler extends DropHandler {
    final NodeDropHandler handler;

    BranchBrowserDropHandler(ContentSink owner,AbstractNodeTree tree, NodeDropHandler dropHandler) {
        super(tree);
        handler = dropHandler;
    }

    @Override
    protected boolean canDrop(BranchTreeNode node, Object data, boolean isOperationCopy, DropTargetEvent event) {
        return handler.canDrop(node.getItem(),data,isOperationCopy,event);
    }

    @Override
    protected void performDrop(BranchTreeNode node, Object data, Point localPoint, boolean isOperationCopy, DropTargetEvent event) {
        handler.drop(node.getItem(),data,localPoint,isOperationCopy,event);
    }
}
