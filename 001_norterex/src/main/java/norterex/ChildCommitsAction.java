/*
 * Lists a commit's children for CommitListAction, which applies it to the first commit of the
 * current view; CommitListAction.createForHistory creates it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class ChildCommitsAction extends CommitListAction
{
    ChildCommitsAction(final DateFormatFactory commits, final RevisionViewModel revisionViewModel) {
        super(commits, revisionViewModel);
    }
    
    @NotNull
    @Override
    protected List listCommits(@NotNull final CommitNode ip) {
        final List children = ip.getChildren();
        return children;
    }
}
