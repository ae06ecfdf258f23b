/*
 * Opens the add-tag dialog for the head ref of the current tree selection. The action is enabled
 * in the working-tree section, or in ref sections where a head ref exists.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AddTagToRefAction extends RefTypeAction {

    public AddTagToRefAction(RevisionViewModel revisionVM) {
        super(revisionVM, new ViewSection[] {
            ViewSection.history, ViewSection.refs, ViewSection.reflog, ViewSection.wt
        });
    }

    @Override
    protected boolean canRun(@NotNull RepoContext fa, @NotNull ActionContext fx) {
        ViewSection mode = fa.getMode();
        // In the working-tree section the action is offered without checking for a head ref.
        if(mode == ViewSection.wt)
            return true;
        return AddBranchAction.refKinds.contains(mode) && fa.getTreeOptions().headRef(false) != null;
    }

    @Override
    protected boolean isStateAllowed(@Nullable ValidityStatus state) {
        // Bare repositories are accepted as well as whatever states the base class allows.
        return super.isStateAllowed(state) || state == ValidityStatus.BARE;
    }

    @Override
    protected void execute(@NotNull RepoContext fa, @NotNull ActionContext fx) {
        AddTagAction.openAddTagDialog(fa.getRepository(), fa.getTreeOptions().headRef(true), fx.getUiContext(), fx.getWorkspace(), getErrorHandler());
    }
}
