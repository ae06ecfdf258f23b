/*
 * Holds one partial backtrace path: the cell to resume from, and the left and right lines aligned
 * so far, kept in reverse order.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class BacktrackNode {

    protected static BacktrackNode create(int i, int j) {
        return new BacktrackNode(i, j);
    }

    /**
     * Copies the lines gathered so far, so a branch can replace its last pair without touching the
     * lists of the node it came from.
     */
    protected static BacktrackNode extend(BacktrackNode node, int i, int j) {
        BacktrackNode result = new BacktrackNode(i, j);
        result.leftItems.addAll(node.leftItems);
        result.rightItems.addAll(node.rightItems);
        return result;
    }

    final List<String> leftItems = new ArrayList<>();
    final List<String> rightItems = new ArrayList<>();

    final int leftIndex, rightIndex;

    private BacktrackNode(int i, int j) {
        leftIndex = i;
        rightIndex = j;
    }

}
