package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Reads the pull requests of an Azure DevOps repository page by page; the limit is the number of
 * pages. Pull requests without an author are skipped. After each page the listener sees
 * everything read so far.
 */
class PullRequestCollector extends JsonHandler {
    private final PullRequestService service;
    private final int limit;
    private final List result;
    @Nullable
    private final PullRequestListener listener;

    PullRequestCollector(@NotNull PullRequestService service, int limit, @NotNull List result, @Nullable PullRequestListener listener) {
        this.service = service;
        this.limit = limit;
        this.result = result;
        this.listener = listener;
    }

    /**
     * The priority value carries the page limit, not a ranking.
     */
    @Override
    public int getPriority() {
        return limit;
    }

    @Override
    public void handle(JSONObject json) throws IOException {
        // A null from parsePullRequest drops the entry. The result list is shared with the caller
        // and grows across pages.
        CommitInfo pullRequest = service.parsePullRequest(json);
        if (pullRequest != null) {
            result.add(pullRequest);
        }
    }

    @Override
    public void close() {
        // A copy is passed, so later pages do not change what the listener already received.
        if (listener != null) {
            listener.notifyPullRequestsRead(new ArrayList(result));
        }
    }
}
