/*
 * Delegates each QueryContext call to the PullRequestClient that PullRequestClient.execute passes
 * in. The one RetryCounter given at construction is reused by every fetchPage call, so all
 * searches of one built query share it.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class QueryContextImpl implements QueryContext {
    @NotNull
    private final RetryCounter pageOptions;
    final PullRequestClient client;

    public QueryContextImpl (final PullRequestClient dataSource, final @NotNull RetryCounter pageOptions) {
        this.client = dataSource;
        this.pageOptions = pageOptions;
    }

    @Override
    public AuthorName getGraphClient () throws IOException {
        return client.getGraphClient();
    }

    @Override
    public List<AuthorName> listOpenPullRequests () throws IOException {
        return client.listOpenPullRequests();
    }

    @Override
    public SearchResult fetchPage (final @Nullable PullRequestQuery builder, final boolean includeUpstream) throws IOException {
        // Only the SearchResult half of the pair is returned; the repository info is dropped.
        return client.fetchOpenPullRequests(builder,pageOptions, includeUpstream).first;
    }

    @Override
    public List<CommitRef3> listBranches () throws IOException {
        return client.listBranches();
    }
}
