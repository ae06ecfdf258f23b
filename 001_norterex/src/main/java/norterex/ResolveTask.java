/*
 * Carries out the choice made on ConflictResolvePage. It runs the conflict solver for a single
 * entry in a background command with its own client. Otherwise it submits one
 * ConflictResolveAction over all entries, staged as the page says.
 */
package norterex;

import java.util.Collection;

class ResolveTask extends OptionHandler2 {
    final ConflictResolvePage resolver;
    final ActionContext3 context;
    final Collection entries;
    final FilePath repository;
    final PathConflictResolver callback;
    final ShellScope progress;
    final OperationName sessionName;

    ResolveTask(ConflictResolvePage resolver, ActionContext3 context, Collection entries, FilePath repository, PathConflictResolver callback, ShellScope progress, OperationName sessionName) {
        this.resolver = resolver;
        this.context = context;
        this.entries = entries;
        this.repository = repository;
        this.callback = callback;
        this.progress = progress;
        this.sessionName = sessionName;
    }

    @Override
    protected void resetCache() {
        ResolveChoice choice = this.resolver.getChoice();
        CommandContext commands = this.context.getCommandContext();
        // CONFLICT_SOLVER is offered only for a single entry; the size check guards that again
        // here.
        if (choice == ResolveChoice.CONFLICT_SOLVER && this.entries.size() == 1) {
            // The fields are copied to locals that the submitted lambda captures.
            FilePath filePath = this.repository;
            Collection entries = this.entries;
            PathConflictResolver callback = this.callback;
            commands.submit((factory, sink, flag, scope) -> {
                try (RepositoryClient client = factory.createClientEnvironment(filePath)) {
                    return ConflictSolver.solveOrFail((TaskContext)entries.iterator().next(), client, callback, commands, scope);
                }
            });
        } else {
            // confirmOverwrite is false here, unlike the direct ours and theirs actions.
            commands.submit(new ConflictResolveAction(this.entries, choice, this.resolver.isStaged(), false, this.progress), this.sessionName);
        }
    }
}
