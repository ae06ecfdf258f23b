/*
 * Callbacks a QueryBuilder uses while building a query: the viewer, lists of authors and refs, and
 * one open pull request search page with an optional filter and upstream.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Provides access to data required to build queries.
 */
public interface QueryContext {
    AuthorName getGraphClient () throws IOException;

    List<AuthorName> listOpenPullRequests () throws IOException;

    SearchResult fetchPage (final @Nullable PullRequestQuery builder, final boolean includeUpstream) throws IOException;

    List<CommitRef3> listBranches () throws IOException;
}
