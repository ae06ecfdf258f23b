/*
 * Action that asks for confirmation before deleting one comment node. It passes the node, the
 * session's repository manager, the UI's shell scope, and a DeleteCommentCallback built on this
 * task. The callback reads the node, repository and session back from this task's fields, which is
 * why they are package-visible.
 */
package norterex;

import java.util.Collections;

/**
 * Asks the user to confirm deleting a single node; the deletion runs only through
 * DeleteCommentCallback.
 */
class RefreshNodesTask extends Action
{
    final HostingBranchNode node;
    final SourceSelection repository;
    final AbstractPullRequestProvider session;

    RefreshNodesTask(
            AbstractPullRequestProvider session,
            String name,
            HostingBranchNode node,
            SourceSelection repository)
    {
        super(name);
        this.session = session;
        this.node = node;
        this.repository = repository;
    }

    @Override
    protected void execute()
    {
        CommentUtils.confirmDelete(
                Collections.singletonList(node),
                session.context.getRepositoryManager(), new DeleteCommentCallback(this), session.ui.getShellScope());
    }
}
