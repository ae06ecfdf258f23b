package norterex;

import java.util.List;

class RemoveCommitUndoAction extends OptionHandler2 {

    final List removedEntries;
    final int removedCount;
    final RemoveCommitAction owner;

    RemoveCommitUndoAction(RemoveCommitAction owner, List removedEntries, int removedCount) {
        this.owner = owner;
        this.removedEntries = removedEntries;
        this.removedCount = removedCount;
    }

    @Override
    protected void resetCache() {
        int index = owner.dialog.steps.indexOf(removedEntries.get(removedCount - 1));
        if (index < 0)
            return;
        owner.dialog.steps.removeAll(removedEntries);
        // The last listed entry marks the end of the block. For steps [A,B,C,D,E], removing B and
        // C gives 2 - 2 = 0, bumped to 1, which selects D; removing D and E gives 2, which stays
        // and selects C.
        int selection = index - removedCount;
        if (selection + 1 < owner.dialog.steps.size())
            selection++;
        owner.table.selectRow(selection);
    }
}
