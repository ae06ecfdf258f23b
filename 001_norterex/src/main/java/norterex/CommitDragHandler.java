/*
 * Drag-and-drop support for reordering commits in the journal graph table. A drag starts only for
 * a single commit that reports no disabled reason; inserting between rows moves it, while dropping
 * onto a row moves and squashes it. Both paths ask CommitMoveChecker for a target commit and a
 * hint, keep the hint for display, and hand the actual work to the panel's loadCommitRange. The
 * reason and hint fields are reset at each new drag, so they describe only the current gesture.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitDragHandler implements DragHandler, ListDropSink {
    private final JournalPanel panel;
    @Nullable
    private String dropReason;
    @Nullable
    private String dropHint;

    public CommitDragHandler(@NotNull JournalPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean canDrag(Table table, int column) {
        return true;
    }

    @Override
    @NotNull
    public DragPayload createPayload(List items, int column) {
        dropReason = null;
        dropHint = null;
        // Dragging zero or several rows yields an empty payload, so multi-row moves never start.
        if (items.size() != 1)
            return DragPayload.EMPTY;
        final GraphCommit commit = asCommit(items.getFirst());
        if (commit == null)
            return DragPayload.EMPTY;
        final String reason = commit.getDisabledReason();
        // A disabled commit still records its reason, so the UI can explain why nothing was
        // dragged.
        if (reason != null) {
            dropReason = reason;
            return DragPayload.EMPTY;
        }
        return DragPayload.of(items);
    }

    @Override
    @Nullable
    public TransferSpec getTransferSpec() {
        return null;
    }

    @Override
    public boolean canInsertAt(@NotNull List payload, int index) {
        CacheKey<GraphCommit, Boolean, String> result = findDropResult(payload, index);
        // The hint is stored even when the move is rejected, letting the UI show why the position
        // is not allowed.
        dropHint = result.third;
        return result.first != null;
    }

    @Override
    public void insertAt(@NotNull List payload, int index) {
        if (payload.size() != 1)
            return;
        GraphCommit original = asCommit(payload.getFirst());
        if (original == null)
            return;
        // The result is computed again instead of reused from canInsertAt, so the move uses the
        // table state at the moment of the drop.
        CacheKey<GraphCommit, Boolean, String> result = findDropResult(payload, index);
        GraphCommit target = result.first;
        if (target == null)
            return;
        // A found target is expected to come with the second flag set; a null there fails the
        // assertion instead of guessing a value.
        boolean correct = Assertions.requireNotNull(result.second);
        panel.loadCommitRange(original, target, correct, false, new OperationName("Move Commit"));

    }

    @Override
    public boolean canDropAt(@NotNull List payload, int table, int column) {
        // A disabled panel rejects squash drops before any check runs, so the hint keeps its
        // previous value.
        if (!panel.isEnabled())
            return false;
        Pair2<GraphCommit, String> result = findSquashResult(payload, table);
        GraphCommit target = result.first;
        dropHint = result.second;
        return target != null;
    }

    @Override
    public void dropAt(@NotNull List payload, int table, int column) {
        if (payload.size() != 1)
            return;
        GraphCommit original = asCommit(payload.getFirst());
        if (original == null)
            return;
        GraphCommit target = findSquashResult(payload, table).first;
        if (target == null)
            return;
        // Both flags are true here, whereas insertAt passes the checker's flag and false for the
        // last argument.
        panel.loadCommitRange(original, target, true, true, new OperationName("Move and Squash Commit"));
    }

    @Nullable
    public String getDropReason() {
        return dropReason;
    }

    @Nullable
    public String getDropHint() {
        return dropHint;
    }

    @NotNull
    private CacheKey<GraphCommit, Boolean, String> findDropResult(@NotNull List payload, int row) {
        GraphView view = panel.getGraph();
        // The row must hold a GraphCommit, or the cast throws ClassCastException.
        return CommitMoveChecker.checkMove(payload,
                (GraphCommit) view.getItem(row), new CommitItemAdapter(view));
    }

    @NotNull
    private Pair2<GraphCommit, String> findSquashResult(@NotNull List payload, int row) {
        GraphView view = panel.getGraph();
        return CommitMoveChecker.checkSwap(payload,
                (GraphCommit) view.getItem(row), new CommitItemAdapter(view));
    }


    /**
     * Unwraps an GraphRowItem row first; anything that isn't a commit gives null.
     */
    @Nullable
    static GraphCommit asCommit(Object item) {
        final Object value = item instanceof GraphRowItem ? ((GraphRowItem) item).getData() : item;
        return value instanceof GraphCommit ? (GraphCommit) value : null;
    }
}
