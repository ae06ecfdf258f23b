package norterex;

import java.util.Collections;

/**
 * Confirmation callback that deletes the task's node.
 */
class RefreshCallback2 extends OptionHandler2
{
    final RefreshNodesTask task;

    RefreshCallback2(RefreshNodesTask task)
    {
        this.task = task;
    }

    @Override
    protected void resetCache()
    {
        task.session.deleteComments(task.repository.getSource(), Collections.singletonList(task.node));
    }
}
