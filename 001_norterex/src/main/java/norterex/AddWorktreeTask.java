/*
 * Holds everything needed to create a worktree; when resetCache is called, it registers an
 * AddWorktreeRemoteTask named "Add Worktree", which reads the dialog and consumer from these
 * package-private fields.
 */
package norterex;

import java.util.function.Consumer;

class AddWorktreeTask extends OptionHandler2 {

    final ActionContext3 context;
    final RepositoryInfo repository;
    final WorktreeAddDialog dialog;
    /**
     * A raw Consumer that later receives the new worktree's Path.
     */
    final Consumer consumer;

    AddWorktreeTask(
        final ActionContext3 context,
        final RepositoryInfo repository,
        final WorktreeAddDialog dialog,
        final Consumer consumer
    ) {
        this.context = context;
        this.repository = repository;
        this.dialog = dialog;
        this.consumer = consumer;
    }

    @Override
    protected void resetCache() {

        final CommandContext taskRunner = this.context.getCommandContext();
        taskRunner.registerCommand(
            new AddWorktreeRemoteTask(this, this.repository),
            new OperationName("Add Worktree")
        );
    }
}
