/*
 * Starts a hosting provider query: creates a RepositoryListing that serves as the query's
 * listener, keeps it in the listener field, and submits the query to the request's executor.
 */
package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class QueryRunnableRunner {
    static final Logger2 log = Log.getLogger("norterex.hostingProvider.queryRunnableRunner");
    @NotNull
    final RepositorySelector provider;
    @NotNull
    final BaseDialog handler;
    @Nullable
    QueryListener listener;
    @NotNull
    private final ShellScope context;

    public QueryRunnableRunner(@NotNull RepositorySelector provider, @NotNull BaseDialog handler, @NotNull ShellScope context) {
        this.provider = provider;
        this.handler = handler;
        this.context = context;
    }

    public void runQuery(@NotNull ProviderHandle request, @NotNull Function queryFactoryFactory) {
        ProviderStore providerStore = request.provider;
        RepositoryListing listingDialog = new RepositoryListing(this, providerStore, queryFactoryFactory);
        HostingProviderQuery query = new HostingProviderQuery(listingDialog, request, this.context);
        // Assigned before execute, so the field already holds this listing when the query starts
        // running.
        this.listener = listingDialog;
        request.executor.execute(query);
    }
}
