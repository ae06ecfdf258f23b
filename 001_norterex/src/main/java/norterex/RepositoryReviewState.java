/*
 * Bundles the review data built for one repository: the pull request index, a set of ids, an index
 * map, the comment store, a link creator and extras. All of these are fixed at construction. Only
 * the pending set grows, through addPending, and both pending methods synchronize on this object.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RepositoryReviewState extends CommitAnnotationCache {
    private final PullRequestIndex state;
    private final Set ids;
    private final Map index;
    private final CommentIndex store;
    private final LinkCreator lookup;
    @NotNull
    private final Map extras;
    private final Set pending = new HashSet();

    public RepositoryReviewState(@NotNull PullRequestIndex state, @NotNull Set ids, @NotNull Map index, @NotNull CommentIndex store, @NotNull LinkCreator lookup, @NotNull Map extras) {
        this.state = state;
        this.ids = ids;
        this.index = index;
        this.store = store;
        this.lookup = lookup;
        this.extras = extras;
    }

    @NotNull
    public PullRequestIndex getState() {
        return this.state;
    }

    @NotNull
    public Map getIndex() {
        // The wrapper stops callers from changing the map, but changes made through the map passed
        // to the constructor stay visible.
        return Collections.unmodifiableMap(this.index);
    }

    @NotNull
    public CommentIndex getStore() {
        return this.store;
    }

    @NotNull
    public LinkCreator getLinkCreator() {
        return this.lookup;
    }

    public synchronized void addPending(@NotNull Sha1Digest id) {
        this.pending.add(id);
    }

    @NotNull
    public Set getIds() {
        return Collections.unmodifiableSet(this.ids);
    }

    @NotNull
    public synchronized Set getPending() {
        // Returns a read-only view, not a snapshot, so ids added later through addPending appear
        // in it.
        return Collections.unmodifiableSet(this.pending);
    }

    @NotNull
    Map getExtras() {
        // Unlike getIndex and getIds, this returns the extras map unwrapped, so callers can change
        // it.
        return this.extras;
    }
}
