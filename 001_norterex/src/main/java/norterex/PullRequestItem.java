/*
 * Bundles one pull request's data for display: direction, the underlying ScanSnapshot, repository,
 * author, and optional review state, build status, review and review status. Several values are
 * not stored separately but read from the snapshot on each call: the id, the source branch, the
 * title and the toString text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PullRequestItem
{
    @NotNull
    private final PullRequestDirection direction;
    @NotNull
    private final ScanSnapshot record;
    @NotNull
    private final HeadInfoImpl repository;
    @NotNull
    private final ProviderType author;
    @Nullable
    private final PullRequestReviewBase reviewState;
    @Nullable
    private final PullRequestRef buildStatus;
    @Nullable
    private final ReferenceItem review;
    private final boolean outdated;
    private final ReviewStatus reviewStatus;

    public PullRequestItem(
        @NotNull PullRequestDirection direction,
        @NotNull ScanSnapshot record,
        @NotNull HeadInfoImpl repository,
        @NotNull ProviderType author,
        @Nullable PullRequestReviewBase reviewState,
        @Nullable PullRequestRef buildStatus,
        @Nullable ReferenceItem review,
        boolean outdated,
        @Nullable ReviewStatus reviewStatus)
    {
        this.direction = direction;
        this.record = record;
        this.repository = repository;
        this.author = author;
        this.reviewState = reviewState;
        this.buildStatus = buildStatus;
        this.review = review;
        this.outdated = outdated;
        this.reviewStatus = reviewStatus;
    }

    /**
     * Prints the snapshot's commit sequence key, so items show that key rather than their title.
     */
    @Override
    public String toString()
    {
        return this.record.getCommitSequenceKey().toString();
    }

    @NotNull
    public PullRequestDirection getDirection()
    {
        return this.direction;
    }

    @NotNull
    public ScanSnapshot getRecord()
    {
        return this.record;
    }

    /**
     * Returns the snapshot's timestamp as the id; no separate id field exists.
     */
    public long getId()
    {
        return this.record.getTimestamp();
    }

    /**
     * Returns the snapshot's label as the source branch; PullRequestNode passes this value to its
     * sink.
     */
    public String getSourceBranch()
    {
        return this.record.getLabel();
    }

    @NotNull
    public HeadInfoImpl getRepository()
    {
        return this.repository;
    }

    /**
     * Fails through Assertions.requireNotNull when the snapshot has no name, instead of returning
     * null.
     */
    @NotNull
    public String getTitle()
    {
        return Assertions.requireNotNull(this.record.getName());
    }

    @NotNull
    public ProviderType getAuthor()
    {
        return this.author;
    }

    @Nullable
    public PullRequestReviewBase getReviewState()
    {
        return this.reviewState;
    }

    @Nullable
    public PullRequestRef getBuildStatus()
    {
        return this.buildStatus;
    }

    @Nullable
    public ReferenceItem getReview()
    {
        return this.review;
    }

    @Nullable
    public ReviewStatus getReviewStatus()
    {
        return this.reviewStatus;
    }

}
