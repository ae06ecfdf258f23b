package norterex;

import java.util.ArrayList;
import java.util.List;

class MoveSquashAction extends OptionHandler2 {

    final int fromIndex;
    final int toIndex;
    final RebaseEntry dragged;
    final RebaseEntry dropped;
    final RebaseDropHandler owner;

    MoveSquashAction(RebaseDropHandler handler, int fromIndex, int toIndex, RebaseEntry dragged, RebaseEntry dropped) {
        this.owner = handler;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.dragged = dragged;
        this.dropped = dropped;
    }

    @Override
    protected void resetCache() {
        List sources = new ArrayList(2);
        // The entry with the higher list index always goes first: dragging index 3 onto 1 gives
        // [dragged, dropped], and dragging 1 onto 3 gives [dropped, dragged].
        if(fromIndex > toIndex) {
            sources.add(dragged);
            sources.add(dropped);
        } else {
            sources.add(dropped);
            sources.add(dragged);
        }
        String message = AbstractSquashAction.normalizeCommitMessage(dragged.getMessageText());
        RebaseEntry merged = new RebaseEntry(sources, message);
        // Inserting before removing keeps toIndex valid: in [A,B,C,D], dropping D on B gives
        // [A,M,B,C,D] and then [A,M,C].
        owner.entries.add(toIndex, merged);
        owner.entries.remove(dragged);
        owner.entries.remove(dropped);
        owner.rebaseModel.selectObject(merged);
    }
}
