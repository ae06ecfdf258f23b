/*
 * Menu action that starts a feature from the commit of the first selected node in the tree view,
 * leaving the dialogs and Git work to a shared FeatureStarter. The execute override stops on an
 * empty repository before the base class gets control.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class FeatureStartAction
extends StartFeatureAction {
    @NotNull
    private final FeatureStarter starter;

    public FeatureStartAction(@NotNull FeatureStarter featureStarter, MenuItemNamer menuItemNamer, RevisionViewModel revisionViewModel) {
        super(menuItemNamer, revisionViewModel);
        this.starter = featureStarter;
    }

    @Override
    protected boolean matches(@NotNull GitFlowState flowState, @NotNull RepositoryInfo repository, @NotNull RepoContext repo) {
        CommitNode node = repo.getTreeOptions().firstCommit();
        // Needs a selected node with a commit, since performFor starts from that node's commit.
        return node != null && node.getCommitId() != null && this.starter.allowsDirectStart(flowState, repository);
    }

    @Override
    protected void performFor(@NotNull GitFlowState flowState, @NotNull RepoContext repo, @NotNull ActionContext ac) {
        // The first commit is read again here; requireNotNull asserts a node is still selected.
        Sha1Digest startCommit = (Sha1Digest)(Assertions.requireNotNull(repo.getTreeOptions().firstCommit())).getId();
        this.starter.start(startCommit, flowState, repo, ac, this.getErrorHandler());
    }

    @Override
    protected void execute(@NotNull RepoContext repo, @NotNull ActionContext ac) {
        // Shows a warning and returns when the repository has neither a HEAD commit nor any refs.
        if (this.starter.rejectEmptyRepository(repo, this.getErrorHandler())) {
            return;
        }
        super.execute(repo, ac);
    }
}
