/*
 * Opens a file through the ResetHelper for annotation, and the section being shown decides where
 * the file comes from. In the working-tree section it is the first annotation of the commit
 * options. Otherwise it is the node selected in the graph, resolved to a path and a commit id.
 * canRun checks the same source that execute later reads, so the non-null assertions in execute
 * depend on canRun having passed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AnnotateFileAction extends AbstractCommitAction {

    @Override
    protected boolean canRun(@NotNull RepoContext fa, @NotNull ActionContext fx) {
        if(fa.getMode() == ViewSection.wt)
            return fa.getCommitOptions().getFirstAnnotation() != null;
        else
            return fa.getGraphOptions().getSelectedNode() != null;
    }

    @Override
    protected void execute(@NotNull RepoContext fa, @NotNull ActionContext fx) {
        if(fa.getMode() == ViewSection.wt) {
            TaskContext b = Assertions.requireNotNull(fa.getCommitOptions().getFirstAnnotation());
            resetter.openFile(b, null, fx.getExecutor().getCommandContext(), fx.getExecutor().getEdtExecutor());
        } else {
            // The selected node becomes a change entry for the index scope, then a pair whose
            // first element is the path and whose second is the commit id.
            NullablePair ct = SubmoduleNode.toLinkTarget(ChangeStatusInfo.fromEntry(Assertions.requireNotNull(fa.getGraphOptions().getSelectedNode()), ResetScope.index));
            FsPath path = (FsPath)ct.first;
            Sha1Digest id = (Sha1Digest)ct.second;
            resetter.openFile(new ChangedEvent(fa.getRepository(), path), id, fx.getWorkspace(), fx.getExecutor().getEdtExecutor());
        }
    }

    public AnnotateFileAction(@NotNull ResetHelper resetter, RevisionViewModel revisionVM) {
        super(revisionVM);
        this.resetter = resetter;
    }

    @Override
    protected boolean isStateAllowed(@Nullable ValidityStatus state) {
        return super.isStateAllowed(state) || state == ValidityStatus.BARE;
    }

    private final ResetHelper resetter;
}
