/*
 * Renames one stash from the revision view. The first display option supplies the stash's target
 * id and current name, and these go with the UI's first editor, the workspace and the error
 * handler to StashActions.renameStash.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RevisionStashRenameAction extends AbstractCommitAction {

    public RevisionStashRenameAction(RevisionViewModel model) {
        super(model);
    }

    @Override
    protected boolean canRun(@NotNull RepoContext event, @NotNull ActionContext context) {
        return event.getDisplayOptions().getFirst() != null;
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        // requireNotNull relies on canRun having seen a first entry. Only the first entry is used,
        // even if more are selected.
        final RefDescriptorItem entry = Assertions.requireNotNull(event.getDisplayOptions().getFirst());
        StashActions.renameStash(
                entry.getTarget(), event.getRepository(), entry.getName(),
                context.getUiContext().getEditorPair().getFirst(),
                context.getWorkspace(),
                getErrorHandler());
    }
}
