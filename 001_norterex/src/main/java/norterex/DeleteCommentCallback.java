/*
 * Runs once deletion is confirmed: through the task's session, it deletes the task's single node
 * from the source of the task's repository.
 */
package norterex;

import java.util.Collections;

class DeleteCommentCallback extends OptionHandler2
{
    final RefreshNodesTask task;

    DeleteCommentCallback(RefreshNodesTask task)
    {
        this.task = task;
    }

    @Override
    protected void resetCache()
    {
        task.session.deleteComments(task.repository.getSource(), Collections.singletonList(task.node));
    }
}
