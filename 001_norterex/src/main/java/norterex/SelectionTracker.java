/*
 * Records which BranchState link lies under a point in a commit row, recomputing it each time a
 * context menu is about to show, and keeps the result in a package-visible field.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.Nullable;

class SelectionTracker implements ContextMenuListener {
    private final CommitGraphController resolver;
    @Nullable
    BranchState selection;

    public SelectionTracker(CommitGraphController layout) {
        resolver = layout;
    }

    public void updateSelection(@Nullable CommitNode commit, @Nullable Point point) {
        // Both the commit and the point are needed; if either is missing, the selection is cleared
        // so a link from an earlier menu does not linger.
        selection = commit != null && point != null ? resolver.findLinkAt(point, commit) : null;
    }

    @Override
    public void showMenu(@Nullable Object item, @Nullable Point point) {
        // The item must be a CommitNode or null; any other type throws ClassCastException.
        updateSelection((CommitNode)item, point);
    }
}
