/*
 * Drops stashes from the revision view. canRun needs at least one display option, and execute
 * hands all selected values, with the repository, workspace and executor shell scope, to
 * StashActions.confirmDrop.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DropStashAction extends AbstractCommitAction {

    public DropStashAction(RevisionViewModel model) {
        super(model);
    }

    @Override
    protected boolean canRun(@NotNull RepoContext event, @NotNull ActionContext context) {
        return event.getDisplayOptions().getCount() > 0;
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        StashActions.confirmDrop(
                event.getDisplayOptions().getValues(),
                event.getRepository(),
                context.getWorkspace(),
                context.getExecutor().getShellScope());
    }
}
