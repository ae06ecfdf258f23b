/*
 * Renames the single selected branch ref in the history section. renameBranch compares the local
 * branch with the ref that the database resolves for it. If there is none, or both resolve to the
 * same value, it opens a RenameBranchDialog checked by UniqueBranchNameValidator and passes the
 * result to RenameBranchCallback. Otherwise it shows a warning that the branch has to be pushed
 * first.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RenameBranchAction extends RefTypeAction {

    @Override
    protected boolean canRun(@NotNull RepoContext fa, @NotNull ActionContext fx) {
        // The base checks run first, and the selection is inspected only if they pass.
        if(!super.canRun(fa, fx))
            return false;
        else
            return getSelectedBranch(fa) != null;
    }

    @Override
    protected void execute(@NotNull RepoContext fa, @NotNull ActionContext fx) {
        renameBranch(Assertions.requireNotNull(getSelectedBranch(fa)), fa.getRepository(), fx);
    }

    public static void renameBranch(@NotNull CommitRef3 h, @NotNull RepositoryInfo repository, @NotNull ActionContext fx) {
        RepoContext4 repositoryClient = repository.getRefDatabase();
        CommitRef3 remoteRef = repositoryClient.resolveRef(h);
        // Example: a local branch whose resolved value differs from its remote ref's value gets
        // the warning instead of the dialog.
        if(remoteRef == null || Objects.equals(repositoryClient.resolveValue((NamedRef2) h), repositoryClient.resolveValue((NamedRef2) remoteRef))) {
            UniqueBranchNameValidator branchCheckOut = new UniqueBranchNameValidator(BranchNameFilter.fromRepository(repository), repositoryClient);
            RenameBranchDialog renameBranchDialog = new RenameBranchDialog(h, branchCheckOut, fx.getExecutor().getShellScope());
            renameBranchDialog.show(new RenameBranchCallback(fx, repository, h, renameBranchDialog, remoteRef));
        } else {
            MessageDialogs.showWarningLater("stdBranchRenameDiverged", "Rename Branch", "The local branch has to be pushed first.", "Renaming a branch is only possible if local and remote branch are identical.", false, fx.getExecutor().getShellScope(), new ComponentKind[0]);
        }
    }

    public RenameBranchAction(RevisionViewModel revisionVM) {
        super(revisionVM, ViewSection.history);
    }

    @Nullable
    private CommitRef3 getSelectedBranch(@NotNull RepoContext fa) {
        ReferenceItem ln = fa.getFileOptions().getSingleRef();
        if(ln == null)
            return null;
        CommitRef3 h = ln.getRef();
        // Non-branch refs yield null, which disables the action through canRun.
        if(!h.isBranch())
            return null;
        else
            return h;
    }
}
