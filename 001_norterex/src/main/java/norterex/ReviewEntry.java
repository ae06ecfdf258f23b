/*
 * Pairs a repository's pull request index with the link creator used when building review items
 * from it.
 */
package norterex;

class ReviewEntry {
    final PullRequestIndex state;
    final ReviewLinkCreator reviewCache;

    protected ReviewEntry(PullRequestIndex state, ReviewLinkCreator reviewCache) {
        this.state = state;
        this.reviewCache = reviewCache;
    }
}
