/*
 * Adapts EditMessageSupport to commit adapters. editMessage submits an EditMessageCallback to the
 * command context, and that callback later calls this task's runEdit. createEditTask builds a
 * RewriteMessageCommand for the adapter's repository and commit id, with the new message and the
 * executor's shell scope. The HistoryEntry overrides cast their node to CommitNodeAdapter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class EditMessageTask extends EditMessageSupport
{
    final ActionContext3 context2;
    final ActionOptions gitData;

    EditMessageTask(final EditMessageAction owner, final RewriteCallback callback, final WindowPlacementProvider placements, final ActionContext3 context, final ActionOptions gitData) {
        super(callback, placements);
        this.context2 = context;
        this.gitData = gitData;
    }

    protected void editMessage(@NotNull final CommitNodeAdapter adapter, @NotNull final String message)
    {
        // Nothing is rewritten here; the submitted callback holds this task so that its result
        // reaches runEdit.
        this.context2.getCommandContext().submit(new EditMessageCallback(this, adapter.getRepository(), adapter.getCommitId(), message, adapter));
    }

    protected CommandHandler createEditTask(@NotNull final CommitNodeAdapter adapter, @NotNull final String message, @NotNull final RewriteCallback callback, @NotNull final Runnable runnable)
    {
        return new RewriteMessageCommand(adapter.getRepository(), adapter.getCommitId(), message, callback, null, runnable, this.context2.getShellScope());
    }

    @Override
    protected CommandHandler createEditTask(@NotNull final HistoryEntry node, @NotNull final String message, @NotNull final RewriteCallback callback, @NotNull final Runnable runnable)
    {
        // Any HistoryEntry that is not a CommitNodeAdapter causes a ClassCastException here.
        return this.createEditTask((CommitNodeAdapter)node, message, callback, runnable);
    }

    @Override
    protected void applyEdit(@NotNull final HistoryEntry node, @NotNull final String message)
    {
        // Routes a HistoryEntry through the same submit path as a direct editMessage call.
        this.editMessage((CommitNodeAdapter)node, message);
    }
}
