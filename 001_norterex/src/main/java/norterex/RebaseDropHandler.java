package norterex;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RebaseDropHandler implements ReorderDropCallback, DragHandler {

    final ControlState rebaseModel;
    final ObservableList entries;
    private final ShellScope context;

    public RebaseDropHandler(@NotNull ControlState rebaseModel, @NotNull ObservableList entries, @NotNull ShellScope context) {
        this.rebaseModel = rebaseModel;
        this.entries = entries;
        this.context = context;
    }

    @Override
    public boolean canDrag(Table table, int sourceIndex) {
        return true;
    }

    @Override
    @NotNull
    public DragPayload createPayload(List items, int action) {
        // Any item that is not a RebaseEntry empties the whole payload, so a mixed selection
        // yields no payload at all.
        if(items.isEmpty())
            return DragPayload.EMPTY;
        for(Object item : items)
            if(!(item instanceof RebaseEntry))
                return DragPayload.EMPTY;
        return DragPayload.of(items);
    }

    @Override
    @Nullable
    public TransferSpec getTransferSpec() {
        return null;
    }

    @Override
    public boolean canDrop(@NotNull List payloadItems, int targetIndex) {
        return RowMover.canMove(payloadItems, targetIndex, entries);
    }

    @Override
    public void moveItem(@NotNull List items, int targetIndex) {
        RowMover.moveRows(items, targetIndex, entries, rebaseModel);
    }

    @Override
    public int computeDropIndex(@NotNull List payloadItems, int targetIndex, int dragAction) {
        // Returns 0 only for one RebaseEntry dropped on a different, in-range row whose message
        // normalizes to the same text as its own; every other case gives -1. For example, "Fix
        // typo" dragged onto another row reading "Fix typo" gives 0.
        if(payloadItems.size() != 1)
            return -1;
        if(targetIndex >= 0 && targetIndex < entries.size())
            if(payloadItems.getFirst() instanceof RebaseEntry) {
                RebaseEntry entry = (RebaseEntry)payloadItems.getFirst();
                // Dropping an entry on its own row never qualifies.
                if (targetIndex == entries.indexOf(entry))
                    return -1;
                else {
                    RebaseEntry target = (RebaseEntry)entries.get(targetIndex);
                    String draggedMessage = AbstractSquashAction.normalizeCommitMessage(entry.getMessageText());
                    String targetMessage = AbstractSquashAction.normalizeCommitMessage(target.getMessageText());
                    return Objects.equals(draggedMessage, targetMessage) ? 0 : -1;
                }
            } else
                return -1;
        return -1;
    }

    @Override
    public void performDrop(@NotNull List items, int targetIndex, int dropIndex) {
        // Expects exactly one dragged entry, the same condition that computeDropIndex requires.
        Assertions.assertTrue(items.size() == 1);
        if(targetIndex >= 0 && targetIndex < entries.size()) {
            RebaseEntry dragged = (RebaseEntry)items.getFirst();
            int draggedIndex = entries.indexOf(dragged);
            // An entry that is no longer in the list, or one dropped on its own row, is ignored
            // without showing a dialog.
            if(draggedIndex < 0 || draggedIndex == targetIndex) {
                return;
            }
            RebaseEntry target = (RebaseEntry)entries.get(targetIndex);
            StringBuilder builder = new StringBuilder();
            builder.append("The dragged commit");
            if(dragged.isPending())
                builder.append("s");
            builder.append(" ");
            builder.append(dragged.getDisplayText());
            builder.append(" will be amend-committed to the dropped commit");
            if(target.isPending())
                builder.append("s");
            builder.append(" ");
            builder.append(target.getDisplayText());
            builder.append(".");
            // The indexes captured here are passed to MoveSquashAction, which uses them to order
            // the merged commits and to place the new entry.
            new OptionDialog("sgRebaseInteractiveMoveAndSquash", "Move and Squash", "Do you want to squash the commits?", builder.toString(), "Move and Squash Commit", false, context).show(new MoveSquashAction(this, draggedIndex, targetIndex, dragged, target));
        }
    }
}
