/*
 * Wraps one pull-request review and its Commit2 value as a BranchFilter that is always enabled and
 * always uses the open-dot painter. The constructor rejects null arguments. The getters re-check
 * the stored fields before returning them. Both kinds of failure go through one helper that picks
 * the exception type and message.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PullRequestCommitFilter implements BranchFilter {
    private final ReviewPullRequest review;
    private final Commit2 repository;

    public PullRequestCommitFilter(@NotNull ReviewPullRequest review, @NotNull Commit2 repository) {
        if (review == null) throwNotNull(0);
        if (repository == null) throwNotNull(1);
        this.review = review;
        this.repository = repository;
    }

    @Override
    public DotPainter getSource() {
        return DotPainter.OPEN_DOT;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @NotNull
    public ReviewPullRequest getReview() {
        ReviewPullRequest retval = this.review;
        // The field is final and was checked in the constructor, so this check keeps the @NotNull
        // return contract explicit at runtime.
        if (retval == null) throwNotNull(2);
        return retval;
    }

    @NotNull
    public Commit2 getRepository() {
        Commit2 retval = this.repository;
        if (retval == null) throwNotNull(3);
        return retval;
    }

    /**
     * Maps a check index to its exception. Indices 0 and 1 are constructor arguments and give an
     * IllegalArgumentException naming the parameter position. Indices 2 and 3 are getter returns
     * and give an IllegalStateException.
     */
    private static void throwNotNull(int index) {
        RuntimeException exception;
        String message;
        switch (index) {
            case 2:
            case 3:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
        }
        Object param = null;
        switch (index) {
            case 1:
                param = "1";
                break;
            case 2:
            case 3:
                break;
            default:
                param = "0";
                break;
        }
        Object[] args;
        switch (index) {
            case 2:
            case 3:
                args = new Object[]{};
                break;
            default:
                args = new Object[]{param};
        }
        // Index 1, for example, formats to "Argument 1 for @NotNull parameter must not be null",
        // while for 2 or 3 the message has no placeholder and the args array is empty.
        String finalMsg = String.format(message, args);
        switch (index) {
            case 2:
            case 3:
                exception = new IllegalStateException(finalMsg);
                break;
            default:
                exception = new IllegalArgumentException(finalMsg);
        }
        throw exception;
    }
}
