/*
 * File action that opens the single selected revision file in an editor task. The editInIndex flag
 * switches it to index-editing mode, which fixes the description, drops any key stroke and passes
 * the repository's compare pair to the task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IndexEditorAction extends FileSelectionAction {

    @Override
    public void setDescription(@Nullable String description) {
        // In index mode any description the caller passes in is replaced.
        if(editInIndex)
            description = "Edit in Index Editor";
        super.setDescription(description);
    }

    @Override
    public void setKeyStroke(@Nullable ControlLayout shortcut) {
        // In index mode the shortcut is ignored, so no key stroke is ever set.
        if(!editInIndex)
            super.setKeyStroke(shortcut);
    }

    @Override
    protected boolean isStageable(@NotNull FileSet el) {
        RevisionFileEntry ep = (RevisionFileEntry)el.single();
        if(ep == null)
            return false;
        IndexStatus q = ep.getKeyRef();
        // Intent-to-add and conflicted entries are rejected before the state check.
        if(q == IndexStatus.INTENT_TO_ADD || q == IndexStatus.CONFLICTED)
            return false;
        else
            return EditInIndexAction.excludedStates.contains(ep.getNameRef());
    }

    @Override
    protected void execute(@NotNull RepoContext fa, @NotNull ActionContext fx) {
        RevisionFileEntry ep = (RevisionFileEntry)fa.getCommitOptions().single();
        if(ep == null)
            return;
        TreeProvider cck1 = ep.getTarget();
        FsPath ww = null;
        Target targetLink = ep.getLink();
        // A link target is passed on only when it is not recursive; otherwise ww stays null.
        if(targetLink != null && !targetLink.isRecursive())
            ww = targetLink.getSourceRef();
        ComparePair v = editInIndex ? fx.getRepository().getComparePair() : null;
        CommandContext uc = fx.getWorkspace();
        uc.run(new IndexEditorOpenTask(cck1, ww, v, diffSupport, uc));
    }

    public IndexEditorAction(boolean editInIndex, ExternalDiffSupport diffSupport, RevisionViewModel revisionVM) {
        super(revisionVM);
        this.diffSupport = diffSupport;
        this.editInIndex = editInIndex;
    }

    private final ExternalDiffSupport diffSupport;
    private final boolean editInIndex;
}
