/*
 * Relays a proposal task's results to that task's callback through DisplayManager.syncExec, but
 * only while the task is still the provider's pending task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GuardedCallback implements StreamingCallback<CompletionRequest>
{
    final Runnable expectedTask;
    final ProposalTask task;

    GuardedCallback(ProposalTask task, Runnable expectedTask)
    {
        this.task = task;
        this.expectedTask = expectedTask;
    }

    @Override
    public void accept(@NotNull CompletionRequest request)
    {
        Runnable scheduledTask = expectedTask;
        StreamingCallback callback = task.callback;
        DisplayManager.syncExec(() -> {
            // The identity check drops results from a task that a newer computeItems call has
            // replaced, since that call sets pendingTask before executing the new task.
            if (task.provider.pendingTask != scheduledTask)
            {
                // outdated result, do nothing here
                return;
            }
            callback.accept(request);
        }, task.control);
    }

    @Override
    public void onComplete()
    {
        Runnable scheduledTask = expectedTask;
        StreamingCallback callback = task.callback;
        DisplayManager.syncExec(() -> {
            if (task.provider.pendingTask != scheduledTask)
            {
                // outdated result, do nothing here
                return;
            }
            // Completion is guarded in the same way, so a stale task never ends a newer request.
            callback.onComplete();
        }, task.control);
    }
}
