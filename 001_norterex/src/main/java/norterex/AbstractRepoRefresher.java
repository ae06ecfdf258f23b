/*
 * Funnels all work into one shared TaskQueue: jobs and operations go in as given, config tasks are
 * wrapped in a CommandTask with a client factory from createJob and the EDT executor, and
 * registered commands become CommandRefreshOperation entries scheduled for the target's callback.
 * Subclasses supply the finisher and the client factories.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractRepoRefresher implements CommandContext {
    private final TaskQueue store;
    private final EdtExecutor context;
    /**
     * Package-visible because CommandRefreshOperation reads it to fetch the command output for its
     * source.
     */
    final OutputPane scheduler;

    protected abstract Finisher newRefreshOperation(Set paths, CommandHandler handler);

    protected abstract RepositoryClientFactory createJob(ConfigTask task);

    protected abstract RepositoryClientFactory createTask(CommandHandler handler);

    protected AbstractRepoRefresher(@NotNull TaskQueue store, @NotNull EdtExecutor context, @NotNull OutputPane scheduler) {
        this.scheduler = scheduler;
        this.store = store;
        this.context = context;
    }

    @Override
    public final void submit(@NotNull Job job) {
        this.store.submit(job);
    }

    @Override
    public final void setTemplate(@NotNull CommandOperation operation) {
        this.store.submit(operation);
    }

    @Override
    public final void setStatusSource(@NotNull ConfigTask task) {
        this.store.submit(new CommandTask(task, this.createJob(task), this.context));
    }

    @Override
    public void registerCommand(@NotNull CommandHandler handler, @NotNull OperationSource target) {
        this.store.scheduleFor(target.getCallback(), new CommandRefreshOperation(this, target, handler));
    }

    @Override
    public boolean isEnabled() {
        // Enabled only while the queue holds no pending work.
        return this.store.isEmpty();
    }
}
