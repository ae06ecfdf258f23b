/*
 * Annotation for a pull-request ref at a commit, drawn with an open dot and always enabled.
 * HostingDataCache.refreshStatuses sets and clears the status URI from the selected relation's
 * edge name. getStatus and setStatus share the instance monitor, so a reader on another thread
 * sees the latest value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HostingPullRequestItem implements BranchFilter
{
    private final CommitRef3 pullRequest;
    private final Sha1Digest ref;
    private final AbstractPullRequestProvider cache;

    @Nullable
    private ResourceUri status;

    public HostingPullRequestItem(
            @NotNull CommitRef3 pullRequest,
            @NotNull Sha1Digest ref,
            @NotNull AbstractPullRequestProvider cache)
    {
        this.pullRequest = pullRequest;
        this.ref = ref;
        this.cache = cache;
    }

    @Override
    public DotPainter getSource()
    {
        return DotPainter.OPEN_DOT;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @NotNull
    public CommitRef3 getPullRequest()
    {
        return pullRequest;
    }

    @NotNull
    public Sha1Digest getRef()
    {
        return ref;
    }

    @Nullable
    public synchronized ResourceUri getStatus()
    {
        return status;
    }

    /**
     * Package-private, so code outside this package can read the status but cannot set it.
     */
    synchronized void setStatus(@Nullable ResourceUri status)
    {
        this.status = status;
    }

    @NotNull
    public AbstractPullRequestProvider getCache()
    {
        return cache;
    }
}
