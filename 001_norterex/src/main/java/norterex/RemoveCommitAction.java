package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class RemoveCommitAction extends SelectionFilter<SelectionModel> {

    final ControlState table;
    final RewriteHistoryDialog dialog;

    RemoveCommitAction(RewriteHistoryDialog dialog, SelectionModel selectionModel, ControlState table) {
        super(selectionModel);
        this.dialog = dialog;
        this.table = table;
    }

    @Override
    protected boolean accepts(@NotNull SelectionModel selectionModel) {
        if(!super.accepts(selectionModel))
            return false;
        int selected = selectionModel.getSelectionCount();
        // At least one step must remain: with five steps, selecting one to four steps is accepted,
        // but selecting all five is not.
        return selected > 0 && selected < dialog.steps.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void execute(@NotNull SelectionModel selectionModel) {
        List list = selectionModel.getItems();
        int size = list.size();
        if(size < 1)
            return;
        RebaseEntry entry = (RebaseEntry)(size == 1 ? list.getFirst() : null);
        List commits = entry != null ? entry.getCommits() : Collections.emptyList();
        String title;
        String details;
        // The singular wording is used only when one entry holding exactly one commit is selected,
        // and it shows that commit's abbreviated id; otherwise the text names the selection count.
        if(commits.size() == 1) {
            title = "commit " + ObjectIds.abbreviate((Sha1Digest)commits.getFirst());
            details = "the commit";
        } else {
            title = size + " commits";
            details = "them";
        }
        new OptionDialog("sgRebaseInteractiveRemoveCommit", "Remove Commit", "Do you want to remove the selected " + title + "?", "It might become hard or impossible to recover " + details + " again.", UiStrings.removeLabel(), true, dialog.getShellScope()).show(new RemoveCommitUndoAction(this, list, size));
    }

}
