/*
 * Back-menu entry that jumps to one back-stack index in a single step, then shows that entry.
 */
package norterex;

class HistoryJumpAction extends Action {
    HistoryJumpAction(BackHistoryAction owner, String name, int targetIndex, AnchoredRef targetEntry) {
        this.owner = owner;
        this.targetIndex = targetIndex;
        this.targetEntry = targetEntry;
        super(name);
    }

    @Override
    protected void execute() {
        // Moves each entry above targetIndex to the front of the forward stack, top first, so
        // their order is kept. Back [A, B, C, D] with target 1 leaves back [A, B] and forward [C,
        // D] before B is shown.
        for (int index = this.owner.history.backStack.size() - 1; index > this.targetIndex; --index) {
            AnchoredRef removed = (AnchoredRef) this.owner.history.backStack.removeLast();
            this.owner.history.forwardStack.add(0, removed);
        }

        this.owner.history.navigateTo(this.targetEntry);
    }

    final int targetIndex;
    final AnchoredRef targetEntry;
    final BackHistoryAction owner;
}
