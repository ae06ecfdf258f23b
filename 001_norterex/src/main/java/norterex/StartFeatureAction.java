/*
 * Base for actions that start a new branch-flow step from the revision view. canRun is final: it
 * needs a current head, a NORMAL repository state and the subclass's matches test. execute opens
 * MainBranchDialog with the namer and a callback that calls performFor.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public abstract class StartFeatureAction extends AbstractCommitAction {
    /**
     * Only passed on to the dialog; this class never calls it.
     */
    private final MenuItemNamer namer;

    protected abstract boolean matches(@NotNull GitFlowState graph, @NotNull RepositoryInfo repo, @NotNull RepoContext event);

    protected abstract void performFor(@NotNull GitFlowState graph, @NotNull RepoContext event, @NotNull ActionContext context);

    protected StartFeatureAction(MenuItemNamer namer, RevisionViewModel model) {
        super(model);

        this.namer = namer;
    }

    @Override
    protected final boolean canRun(@NotNull RepoContext event, @NotNull ActionContext context) {
        final RefSnapshot head = event.getCurrentHead();
        // Read before the head check but used only when a head exists, as the state handed to
        // matches.
        final GitFlowState snapshot = event.getSnapshot();
        if (head == null) {
            return false;
        }

        final RepositoryInfo repo = event.getRepository();
        return repo.getRepoState() == RepositoryState.NORMAL && matches(snapshot, repo, event);
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        // performFor gets the GitFlowState the dialog passes back, not the snapshot tested in
        // canRun.
        final Consumer<GitFlowState> runnable = graph -> performFor(graph, event, context);

        MainBranchDialog.configure(event, context, "Start a new feature", namer, runnable);
    }
}
