package norterex;

import java.util.Collections;
import java.util.List;

class SquashReplaceAction extends OptionHandler2 {

    final List removed;
    final EditMessageDialog editor;
    final int insertIndex;
    final SquashAction owner;

    SquashReplaceAction(SquashAction owner, List removed, EditMessageDialog editor, int insertIndex) {
        this.owner = owner;
        this.removed = removed;
        this.editor = editor;
        this.insertIndex = insertIndex;
    }

    @Override
    protected void resetCache() {
        RebaseEntry entry = new RebaseEntry(removed, editor.getMessage());
        owner.dialog.steps.removeAll(removed);
        // insertIndex is applied to the list after the removal.
        owner.dialog.steps.add(insertIndex, entry);

        List list = Collections.singletonList(entry);
        // The new entry is passed as both arguments of replaceItems.
        owner.table.replaceItems(list, list);
        owner.dialog.updateSquashCandidates(owner.table);
    }
}
