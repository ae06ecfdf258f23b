/*
 * Renames a remote chosen in the Branches view or in the node selection. runFor resolves the
 * remote and calls startRename, which builds a RemoteNameChooser over the repository's remotes and
 * opens a RenameRemoteDialog. On confirm, RenameRemoteTask submits a RenameRemoteOperation that
 * performs the rename through a client environment.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RenameRemoteAction extends RepositoryActionBase {

    /**
     * Static, so a rename can start from just a name, a repository and an action context. The
     * chooser reads the existing remote names at this point.
     */
    public static void startRename(@NotNull String oldName, @NotNull RepositoryInfo repository, @NotNull ActionContext3 actionContext) {
        RemoteNameChooser remoteNameChooser = new RemoteNameChooser(repository.getGitRepo());
        final AbstractRenameDialog dialog = new RenameRemoteDialog(oldName, "sgRenameRemote", RemoteTexts.getRenameTitle(),
                "Change the name of an existing remote",
                "Provide the new name of the selected remote.", actionContext.getShellScope(), remoteNameChooser);
        dialog.show(new RenameRemoteTask(dialog, actionContext, repository, oldName));
    }

    public RenameRemoteAction(@NotNull ActionContext2 environment, @NotNull ActionOptions options) {
        super(environment, options);
    }

    @Override
    public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
        // A repository with a branch is checked first; after that, either a remote on the branch
        // node or any selection enables the action.
        if (!hasBranch(context.getRepositoryOrNull())) {
            return false;
        } else {
            BranchesViewSelection branchNode = context.getBranchNode();
            RemoteRefs remote = branchNode.firstCommit();
            return remote == null ? context.getNodeSelection().hasSelection() : true;
        }
    }

    @Override
    public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
        BranchesViewSelection node = context.getBranchNode();
        // A remote row of the Branches view, as for Delete Remote.
        return context.isBranches() ? (node.isPlaceholder() ? false : node.hasCommits()) : false;
    }

    @Override
    public int getOrder(@NotNull RepositoryActionContext context) {
        return context.getBranchNode().firstCommit() != null ? 1 : -1;
    }

    @Override
    public void runFor(@NotNull RepositoryActionContext context) {
        var repositoryNode = context.getNodeSelection();
        // The single selected node is passed as the alternative to the branch node's remote.
        RemoteRefs remote = context.getBranchNode().firstCommitOr(repositoryNode.getSingleSelected());
        if (remote == null) {
            context.showMessage("Select the remote to rename.");
        } else {
            RepositoryInfo repository = context.getRepository();
            // A missing repository ends without a message, unlike a missing remote.
            if (repository != null) {
                // The remote's getUrl value serves as the old name for both the dialog and the
                // rename command.
                String oldName = remote.getUrl();
                startRename(oldName, repository, this.repositoryModel);
            }
        }
    }
}
