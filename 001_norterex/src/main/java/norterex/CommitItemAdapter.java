/*
 * Adapts a GraphView to the CommitListView interface that CommitMoveChecker reads. List items come
 * straight from the view, and each per-item query is answered by the GraphCommit itself after a
 * cast.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class CommitItemAdapter implements CommitListView {
    private final GraphView view;

    protected CommitItemAdapter(GraphView view) {
        this.view = view;
    }

    public boolean canDrag(GraphCommit item) {
        return item.isDraggable();
    }

    @Nullable
    public String getDisabledReason(GraphCommit item) {
        return item.getDisabledReason();
    }

    @Override
    @Nullable
    public GraphCommit getCommit(Object item) {
        // Shares the unwrapping rule with the drag handler, so row wrappers and bare commits are
        // treated the same.
        return CommitDragHandler.asCommit(item);
    }

    @Override
    public List getCommits() {
        return view.getItems();
    }

    public String getSummary(GraphCommit item) {
        return item.getSubject();
    }

    @Override
    public String getAuthor(Object item) {
        // Returns the commit subject through getSummary.
        return getSummary((GraphCommit) item);
    }

    @Override
    @Nullable
    public String getBlockReason(Object item) {
        // Each Object overload casts to GraphCommit, so callers must pass commits and not row
        // wrappers.
        return getDisabledReason((GraphCommit) item);
    }

    @Override
    public boolean isEditable(Object item) {
        return canDrag((GraphCommit) item);
    }
}
