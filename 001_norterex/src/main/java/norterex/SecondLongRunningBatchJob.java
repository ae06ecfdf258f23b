/*
 * On each run, five registrations ask the owning action's createTask for a new task from the
 * captured selection and view, and register each with the workspace under the operation name Long
 * Running Command. Progress and the cancel flag are never consulted, and the job returns null once
 * all five are queued.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Queues five identical tasks, like FirstLongRunningBatchJob, to exercise scheduling of several
 * commands.
 */
class SecondLongRunningBatchJob implements Job {
    final ActionContext view;
    final RepoContext selection;
    final LongRunningCommandAction owner;

    SecondLongRunningBatchJob(LongRunningCommandAction owner, ActionContext view, RepoContext selection) {
        this.owner = owner;
        this.view = view;
        this.selection = selection;
    }

    @Override
    @Nullable
    public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag cancelFlag) {
        // Schedules five commands at once.
        this.view.getWorkspace().registerCommand(this.owner.createTask(this.selection, this.view), new OperationName("Long Running Command"));
        // Every call builds a separate task object, so the workspace receives five distinct
        // commands from this single run.
        this.view.getWorkspace().registerCommand(this.owner.createTask(this.selection, this.view), new OperationName("Long Running Command"));
        this.view.getWorkspace().registerCommand(this.owner.createTask(this.selection, this.view), new OperationName("Long Running Command"));
        this.view.getWorkspace().registerCommand(this.owner.createTask(this.selection, this.view), new OperationName("Long Running Command"));
        this.view.getWorkspace().registerCommand(this.owner.createTask(this.selection, this.view), new OperationName("Long Running Command"));
        return null;
    }
}
