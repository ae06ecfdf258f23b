/*
 * Keeps per-repository pull request review state, available only while the review license is
 * active. prepare builds that state from the repository's notes and refs and records it under the
 * repository directory. It removes any earlier entry instead when the license is off, commit refs
 * are missing or the notes query fails. The read methods consult the same map under its lock.
 * resolve with refs turns a stored entry into review items, and save files pull request review
 * items under one shared sink node.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicensedReviewProvider implements ReviewListener, ReviewService {
    private static final Logger2 LOG = Log.getLogger("norterex.review");
    private final ReviewLicenseInfo license;
    private final NodeRef sink;
    private final ChangeNotifier commentListeners;
    private final ChangeNotifier changeListeners;
    /**
     * Holds a ReviewEntry per repository and is locked on every access. prepare keys it by
     * repository.getDirectory(), while readers look it up by getRootPath().
     */
    private final Map reviews;

    public LicensedReviewProvider(@NotNull ReviewLicenseInfo license) {
        this.sink = new PullRequestsItem();
        this.commentListeners = new ChangeNotifier();
        this.changeListeners = new ChangeNotifier();
        this.reviews = new HashMap();
        this.license = license;
    }

    @Override
    @Nullable
    public ReviewService resolve(@NotNull RepoPaths repository) {
        Map map = this.reviews;
        synchronized (map) {
            // Answers with this provider itself for any repository that has a prepared entry, and
            // null otherwise.
            return this.reviews.get(repository.getRootPath()) == null ? null : this;
        }
    }

    @Override
    public boolean prepare(@NotNull RemoteConfig fetch, @NotNull Repository6 repository) throws GitException {
        Path repositoryPath = repository.getDirectory();
        // Without a license the entry is dropped, so later lookups treat the repository as not
        // reviewable.
        if (!this.license.isReviewLicensed()) {
            synchronized (this.reviews) {
                this.reviews.remove(repositoryPath);
                return false;
            }
        }
        GitRepository repo = repository.getHandle();
        CommitRefs refs = ClientSession.getCommitRefs(repo);
        synchronized (this.reviews) {
            // A repository for which getCommitRefs returns null gets no entry.
            if (refs == null) {
                this.reviews.remove(repositoryPath);
                return false;
            }
        }
        PersonIdent2 user = repository.getConfigInfo();
        ArrayList refList = new ArrayList();
        // The same list is passed for both collecting arguments, so every collected ref ends up in
        // refList.
        RefList.collectRefs(null, refList, refList, repo);
        ReviewLinkCreator linkCreator = new ReviewLinkCreator(ReviewUserList.fromSession(repo));
        PullRequestIndex reviewState;
        try {
            List pullRequests = ClientSession.queryNotes(Collections.emptySet(), null, null, Collections.emptySet(), null, repo);
            // The queried notes go straight into the index build together with the configured user
            // and the collected refs.
            reviewState = PullRequestIndex.build(pullRequests, user, refList, repo);
        }
        catch (GitException e) {
            LOG.error(e.getMessage(), e);
            synchronized (this.reviews) {
                this.reviews.remove(repositoryPath);
                return false;
            }
        }
        synchronized (this.reviews) {
            // The new entry replaces any earlier one stored for the same directory.
            this.reviews.put(repositoryPath, new ReviewEntry(reviewState, linkCreator));
            return true;
        }
    }

    @Override
    @NotNull
    public List resolve(@NotNull RepoPaths repository, @NotNull Set pullCommands, @NotNull Repository4 refs, @NotNull Set pushCommands) {
        try {
            ReviewEntry entry;
            Map map = this.reviews;
            synchronized (map) {
                entry = (ReviewEntry)this.reviews.get(repository.getRootPath());
            }
            if (entry == null) {
                // A repository that was never prepared yields an empty list rather than null.
                return Collections.emptyList();
            }
            return PullRequestReviewProvider.buildReviews(entry.state, pushCommands, entry.reviewCache, false);
        }
        finally {
            // Listeners registered through onReviewAdded learn that the reviews were read.
            synchronized (this.commentListeners) {
                // Runs in finally, so listeners registered through onReviewAdded are notified even
                // when there is no entry or building throws.
                this.commentListeners.fireChanged(this);
            }
        }
    }

    @Override
    public void save(@NotNull RepoPaths repository, @NotNull List primaryCommits, @NotNull RefMultimap primaryItems) {
        if (!this.isReviewable(repository)) {
            return;
        }
        for (ExtendedRefListener entry : (List<ExtendedRefListener>)primaryCommits) {
            // Only pull request review items are added to the sink; other entries are skipped.
            if (!(entry instanceof PullRequestReviewItem)) continue;
            primaryItems.addCommit(this.sink, entry);
        }
    }

    @Override
    @Nullable
    public final BranchTreeNode lookup(@NotNull RepoPaths repository, @NotNull ColumnRendererFactory renderer, @NotNull Set pullCommands, @NotNull Set pushCommands) {
        return null;
    }

    @Override
    public boolean isReviewable(@NotNull RepoPaths repository) {
        Map map = this.reviews;
        synchronized (map) {
            // The license is checked again here, so an entry prepared earlier stops counting once
            // the license is no longer active.
            return this.license.isReviewLicensed() && this.reviews.get(repository.getRootPath()) != null;
        }
    }

    @Override
    public void onReviewAdded(ChangeListener2 listener) {
        synchronized (this.commentListeners) {
            this.commentListeners.addListener(listener);
        }
    }

    @Override
    public void onReviewRemoved(ChangeListener2 listener) {
        synchronized (this.changeListeners) {
            this.changeListeners.addListener(listener);
        }
    }
}
