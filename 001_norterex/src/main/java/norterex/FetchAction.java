/*
 * Menu action that fetches one change link. It runs the caller's callback first, then registers a
 * PullRequestFetchOperation for the link's edge with the command context, named 'Fetch ' plus the
 * group label. The fetch itself happens inside that operation, not in this action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class FetchAction extends Action {
    private final DirectedRelation request;
    private final SourceSelection repository;
    private final ActionContext2 context;
    private final ProviderRefreshRequester remoteRef;
    private final ChangeGroup refType;
    private final @NotNull Runnable beforeFetch;

    public FetchAction(@NotNull DirectedRelation request,
                       @NotNull SourceSelection repository,
                       @NotNull ActionContext2 context,
                       @NotNull ProviderRefreshRequester remoteRef,
                       @NotNull ChangeGroup refType,
                       @NotNull Runnable beforeFetch) {
        this.request = request;
        this.repository = repository;
        this.context = context;
        this.remoteRef = remoteRef;
        this.refType = refType;
        this.beforeFetch = beforeFetch;

        setText("Fetch");
    }

    @Override
    protected void execute() {
        // Called on every execution, before the operation is built and registered.
        beforeFetch.run();

        PullRequestFetchOperation operation = new PullRequestFetchOperation(repository, request.getEdge(), remoteRef, refType, context.getShellScope());
        context.getCommandContext().registerCommand(operation, new OperationName("Fetch " + refType.getLabel()));
    }
}
