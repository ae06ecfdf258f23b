/*
 * Menu action that queues a task marking top commits of the current repository with an @ai message
 * marker.
 */
package norterex;

import java.util.function.Supplier;

public class AiMarkCommitsAction extends Action {
    private final Supplier<RepositoryInfo> commitSupplier;
    private final Supplier<CommandContext> serviceSupplier;

    public AiMarkCommitsAction(Supplier<RepositoryInfo> repoSupplier, Supplier<CommandContext> serviceSupplier) {
        this.commitSupplier = repoSupplier;
        this.serviceSupplier = serviceSupplier;
        this.setText("Mark top commits with @ai marker");
    }

    /**
     * Both suppliers are read when the action runs, and if either returns null nothing is queued.
     */
    @Override
    protected void execute() {
        RepositoryInfo repo = this.commitSupplier.get();
        CommandContext context = this.serviceSupplier.get();
        if (repo != null && context != null) {
            context.registerCommand(new AiMarkCommitsTask(this, repo), new OperationName("Mark top commits with @ai marker"));
        }
    }
}
