/*
 * Start-feature action that hands each decision to a FeatureStarter. Availability comes from
 * allowsDirectStart, and running calls start with no first argument and this action's error
 * handler. Before either, execute lets the starter veto an empty repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DelegatingHandler extends StartFeatureAction {
    @NotNull
    private final FeatureStarter handler;

    public DelegatingHandler(@NotNull FeatureStarter handler, MenuItemNamer namer, RevisionViewModel holder) {
        super(namer, holder);
        this.handler = handler;
    }

    @Override
    protected boolean matches(@NotNull GitFlowState gitFlowState, @NotNull RepositoryInfo repository, @NotNull RepoContext context) {
        return this.handler.allowsDirectStart(gitFlowState, repository);
    }

    @Override
    protected void performFor(@NotNull GitFlowState gitFlowState, @NotNull RepoContext context, @NotNull ActionContext actionContext) {
        this.handler.start(null, gitFlowState, context, actionContext, this.getErrorHandler());
    }

    @Override
    protected void execute(@NotNull RepoContext context, @NotNull ActionContext actionContext) {
        // A true result from rejectEmptyRepository ends the run here, and it receives the same
        // error handler, so the superclass execute never runs for that repository.
        if (this.handler.rejectEmptyRepository(context, this.getErrorHandler())) {
            return;
        }

        super.execute(context, actionContext);
    }
}
