/*
 * Stashes a selection of working-tree files. Through EditAction this needs the wt section and a
 * non-empty set. isStageable adds that a filter is active and that some file has a stashable
 * work-tree or index status.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RevisionStashSelectionAction extends EditAction {
    public RevisionStashSelectionAction(RevisionViewModel model) {
        super(model);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    protected boolean isStageable(@NotNull FileSet files) {
        // Without an active filter the action stays disabled, whatever the file statuses.
        if (files.isFilterActive()) {
            return files.hasAnyWorkTreeStatus(StashSelectionAction.stashableFileStates) || files.hasAnyIndexStatus(StashSelectionAction.stashableStatuses);
        }
        return false;
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        final ActionOptions handler = context.getUiContext();
        // The matching files go with the UI's first editor and the workspace to stashSelection.
        StashActions.stashSelection(
                event.getCommitOptions().getAllMatching(),
                handler.getEditorPair().getFirst(),
                context.getWorkspace());
    }
}
