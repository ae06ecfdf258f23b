/*
 * Message editing for graph commits, built on EditMessageSupport. Each HistoryEntry overload casts
 * to GraphCommit and forwards to the typed version, so only graph commits are expected.
 * createEditTask builds a RewriteMessageCommand, while applyEdit submits a MessageEditTask through
 * the scheduler's command context. The scheduler and output fields are also read by
 * MessageEditTask when it runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MessageEditor extends EditMessageSupport {
    /**
     * Provides the command context, cache provider and shell scope.
     */
    final ActionContext2 scheduler;
    /**
     * Provides the history provider here, and the output options passed to runEdit in
     * MessageEditTask.
     */
    final ActionOptions output;

    MessageEditor(HistoryEditMessageAction dialog, RewriteCallback callback, WindowPlacementProvider placer,
                  ActionContext2 scheduler, ActionOptions output) {
        super(callback, placer);
        this.scheduler = scheduler;
        this.output = output;
    }


    protected CommandHandler createEditTask(@NotNull GraphCommit commit, @NotNull String message, @NotNull RewriteCallback callback,
                                            @NotNull Runnable finallyTask) {
        // The finally task and shell scope are passed to the command; this method only builds it.
        return new RewriteMessageCommand(commit.getRepository(), commit.getCommitId(),
                message, callback, output.getHistoryProvider(), finallyTask, scheduler.getShellScope());
    }

    @Override
    protected CommandHandler createEditTask(@NotNull HistoryEntry entry, @NotNull String message, @NotNull RewriteCallback callback,
                                            @NotNull Runnable finallyTask) {
        // An entry that is not a GraphCommit throws ClassCastException here.
        return createEditTask((GraphCommit) entry, message, callback, finallyTask);
    }

    @Override
    protected void applyEdit(@NotNull HistoryEntry entry, @NotNull String message) {
        applyEdit((GraphCommit) entry, message);
    }

    protected void applyEdit(@NotNull GraphCommit entry, @NotNull String message) {
        // The repository comes from the commit's target ref, and the commit itself is passed so
        // the task can build its selector later.
        scheduler.getCommandContext().submit(new MessageEditTask(this, entry.getTarget().getRef(), entry.getCommitId(), entry, message));
    }
}
