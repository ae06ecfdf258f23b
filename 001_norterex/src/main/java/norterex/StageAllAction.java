/*
 * Stages every unstaged path of the working tree in one command. canRun needs the wt section and
 * at least one unstaged path. execute wraps each path in a ChangedEvent for the event's repository
 * and registers a single StageFiles command.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class StageAllAction extends AbstractCommitAction {

    public StageAllAction(RevisionViewModel model) {
        super(model);
    }

    @Override
    protected boolean canRun(@NotNull RepoContext event, @NotNull ActionContext context) {
        if (event.getMode() != ViewSection.wt) {
            return false;
        }

        final FileSet files = event.getCommitOptions();
        return files.getUnstaged().size() > 0;
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        final FileSet commitOptions = event.getCommitOptions();
        final List<TaskContext> entries = new ArrayList<TaskContext>();
        for (FsPath path : commitOptions.getUnstaged()) {
            // One ChangedEvent per path, all bound to the same repository.
            entries.add(new ChangedEvent(event.getRepository(), path));
        }

        // The unstaged list is read again here, after canRun. If it is empty, no command is
        // registered.
        if (entries.isEmpty()) {
            return;
        }

        context.getWorkspace().registerCommand(new StageFiles(entries, context.getExecutor().getShellScope()), new OperationName("Stage All"));
    }
}
