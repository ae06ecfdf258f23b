/*
 * Checks out the commit of the single selected ref while a bisect is in progress. It does this by
 * registering a CheckoutTask with the command context, named "Check out" plus the ref's short
 * name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class BisectTryCommitAction extends RefTypeAction {

    public BisectTryCommitAction(@NotNull RevisionViewModel model, @NotNull ShellScope conflictHandler) {
        super(model, new ViewSection[] {
            ViewSection.history, ViewSection.refs
        });
        this.conflictHandler = conflictHandler;
    }

    @Override
    protected boolean canRun(@NotNull RepoContext fa, @NotNull ActionContext fx) {
        // Both conditions must hold, and execute asserts that the single ref is non-null because
        // of this check.
        return BisectActions.getBisectHeadRef(fa.getRepository()) != null && fa.getTreeOptions().singleRef() != null;
    }

    @Override
    protected void execute(@NotNull RepoContext fa, @NotNull ActionContext fx) {
        Sha1Digest id = Assertions.requireNotNull(fa.getTreeOptions().singleRef());
        RepositoryInfo repository = fa.getRepository();
        NamedRef2 f = new DigestLabel(id);
        OperationHost ty = fx.getView();
        ActionOptions uiContext = fx.getUiContext();
        fx.getExecutor().getCommandContext().registerCommand(new CheckoutTask(this, repository, f, ty, uiContext), new OperationName("Check out " + f.getShortName()));
    }

    /**
     * Read by CheckoutTask, which passes it on to the checkout operation.
     */
    final ShellScope conflictHandler;
}
