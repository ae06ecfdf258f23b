/*
 * Lists a commit's parents for CommitListAction, which applies it to the first commit of the
 * current view; CommitListAction.createForBranches creates it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class ParentCommitsAction extends CommitListAction
{
    ParentCommitsAction(final DateFormatFactory commits, final RevisionViewModel revisionViewModel) {
        super(commits, revisionViewModel);
    }
    
    @NotNull
    @Override
    protected List listCommits(@NotNull final CommitNode ip) {
        final List parents = ip.getParents();
        return parents;
    }
}
