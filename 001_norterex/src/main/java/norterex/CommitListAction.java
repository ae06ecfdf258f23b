/*
 * Base for actions that move from the current commit to related commits. A subclass supplies the
 * related commits through listCommits. The action is enabled when the view's first commit has at
 * least one such commit. Running it passes that list to LogRelatedCommitAction.selectCommit, and
 * the node chosen there becomes the repository's selected commit.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public abstract class CommitListAction extends RefTypeAction
{
    private final DateFormatFactory commits;
    
    @NotNull
    protected abstract List listCommits(@NotNull final CommitNode p0);
    
    /**
     * The history variant lists children; createForBranches below lists parents.
     */
    @NotNull
    public static Action createForHistory(@NotNull final DateFormatFactory commits, @NotNull final RevisionViewModel history) {
        return new ChildCommitsAction(commits, history);
    }
    
    @NotNull
    public static Action createForBranches(@NotNull final DateFormatFactory commits, @NotNull final RevisionViewModel history) {
        return new ParentCommitsAction(commits, history);
    }
    
    CommitListAction(final DateFormatFactory commits, final RevisionViewModel revisionViewModel) {
        // History, refs and reflog become the kinds that RefTypeAction.supports answers from.
        super(revisionViewModel, ViewSection.history, ViewSection.refs, ViewSection.reflog);
        this.commits = commits;
    }
    
    @Override
    protected boolean canRun(@NotNull final RepoContext repoContext, @NotNull final ActionContext actionContext) {
        final CommitNode commit = repoContext.getTreeOptions().firstCommit();
        // A missing first commit or an empty list disables the action. A root commit, for example,
        // has no parents.
        return commit != null && this.listCommits(commit).size() > 0;
    }
    
    @Override
    protected void execute(@NotNull final RepoContext repoContext, @NotNull final ActionContext actionContext)
    {
        final CommitNode commit = repoContext.getTreeOptions().firstCommit();
        // The first commit is looked up again rather than carried over from canRun, so a null here
        // simply does nothing.
        if (commit == null) {
            return;
        }
        // The chosen node's id is cast to Sha1Digest before selectCommit is called on the
        // ActionContext's repository.
        LogRelatedCommitAction.selectCommit(this.listCommits(commit), this.commits, actionContext.getExecutor().getShellScope(), (Consumer<CommitNode>) node -> actionContext.getRepository().selectCommit((Sha1Digest)node.getId()));
    }
}
