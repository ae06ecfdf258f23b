/*
 * Unstages every staged path in one command. canRun needs the wt section and at least one staged
 * path. execute wraps each staged path in a ChangedEvent for the repository and registers a single
 * UnstageTask.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class UnstageAllAction extends AbstractCommitAction {

    public UnstageAllAction(RevisionViewModel model) {
        super(model);
    }

    @Override
    protected boolean canRun(@NotNull RepoContext event, @NotNull ActionContext context) {
        if (event.getMode() != ViewSection.wt) {
            return false;
        }

        final FileSet files = event.getCommitOptions();
        return files.getStaged().size() > 0;
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        final FileSet commitOptions = event.getCommitOptions();
        final Collection<TaskContext> entries = new ArrayList<TaskContext>();
        for (FsPath path : commitOptions.getStaged()) {
            // One ChangedEvent per path, all bound to the event's repository.
            entries.add(new ChangedEvent(event.getRepository(), path));
        }

        // The staged list is read again here, after canRun; when it is empty, no task is
        // registered.
        if (entries.isEmpty()) {
            return;
        }

        // Unlike StageAllAction, the task gets no shell scope.
        context.getWorkspace().registerCommand(new UnstageTask(entries), new OperationName("Unstage All"));
    }
}
