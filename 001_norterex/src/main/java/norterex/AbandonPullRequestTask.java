/*
 * Abandons one Azure pull request with an optional note, then asks the listener to refresh that
 * pull request's repository so callers see the new state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AbandonPullRequestTask extends AzureDevOpsTask {
    private final AzurePullRequest site;
    private final String label;

    public AbandonPullRequestTask(@NotNull AzurePullRequest pullRequest, @Nullable String note, ServiceLocator context) {
        super(context);
        this.site = pullRequest;
        this.label = note;
    }

    @Override
    protected void applyTo(@NotNull RepoPaths repoPaths, @NotNull PullRequestService service, @NotNull TouchedProviderListener listener) {
        // The edge is cast to CommitInfo; any other type throws ClassCastException.
        service.abandonPullRequest((CommitInfo) this.site.getEdge(), this.label);
        listener.refresh(this.site.getRepository());
    }
}
