/*
 * Builds lookups of review pull requests from one flat collection of notes. build groups
 * pull-request records by a pair of refs. It merges each pair's open records with the closed ones
 * that share their note key into one pull request. Remaining closed records become separate pull
 * requests, one per note key, and createPullRequest does each merge. Lookups then scan the two
 * resulting maps.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestIndex {
	private static final Logger2 log = Log.getLogger("norterex.review.pullRequest");

	@NotNull
	public static PullRequestIndex build(
		@NotNull Collection<NoteEntry> entries,
		@Nullable PersonIdent2 author,
		@Nullable Collection<? extends HeadInfo> heads,
		@NotNull GitRepository repo
	) throws RepositoryException {
		// Review notes keyed by the pull-request note they point at; createPullRequest fetches
		// them by its first record's key.
		MultiMap<NoteKey, NoteEntry> reviews = MultiMap.newSetMultimap();
		for (NoteEntry r : entries) {
			ReviewNoteEntry e = ReviewNoteEntry.fromNote(r, null);
			if (e != null) {
				reviews.put(e.getRef(), e.getNote());
			}
		}

		// Stays null when no heads are given, so createPullRequest then marks nothing as outdated
		// or invalid.
		MultiMap<CommitRef3, Sha1Digest> bases = null;
		if (heads != null) {
			bases = MultiMap.newSetMultimap();
			for (HeadInfo ref : heads) {
				CommitRef3 c = ref.getRef();
				// Remote refs are stored under their converted branch ref, which is the form
				// createPullRequest looks up with a base ref.
				if (c.hasRemote()) {
					c = CommitRef3.toBranchFromRef(c);
				}
				bases.put(c, ref.getHead());
			}
		}

		MultiMap<Pair<CommitRef3, CommitRef3>, PullRequestInfo> refs = MultiMap.newSetMultimap();
		for (NoteEntry note : entries) {
			PullRequestInfo n = PullRequestInfo.tryFrom(note);
			if (n == null) {
				continue;
			}
			// Records whose note has no target ref cannot form a pair key and are dropped.
			CommitRef3 c = note.getTarget().getRef();
			if (c == null) {
				continue;
			}
			refs.put(new Pair<>(c, n.getTarget()), n);
		}

		Map<Pair<CommitRef3, CommitRef3>, ReviewPullRequest> pr1 = new HashMap<>();
		MultiMap<Pair<CommitRef3, CommitRef3>, ReviewPullRequest> pr2 = MultiMap.newSetMultimap();

		for (Pair<CommitRef3, CommitRef3> k : refs.keys()) {
			List<PullRequestInfo> c = CollectionUtils.sortedCopy(refs.get(k),
				(a, b) -> Comparators.compareNullable(a.getCreated().getName(), b.getCreated().getName()));

			List<PullRequestInfo> active = new ArrayList<>();
			List<PullRequestInfo> draft = new ArrayList<>();
			Set<NoteKey> published = new HashSet<>();
			// Closed records go to draft and open ones to active. The note keys of open records
			// let closed records of the same pull request rejoin it.
			for (PullRequestInfo n : c) {
				if (n.isClosed()) {
					draft.add(n);
				} else {
					published.add(n.getPullRequest().getKey());
					active.add(n);
				}
			}

			// Example: records A (open, key K1), B (closed, K1) and C (closed, K2) in one pair
			// give one pull request from A and B stored by pair, and C alone becomes a draft-only
			// pull request.
			if (active.size() > 0) {
				List<PullRequestInfo> mergedDrafts = new ArrayList<>();
				for (Iterator<PullRequestInfo> i = draft.iterator(); i.hasNext(); ) {
					PullRequestInfo n = i.next();
					if (published.contains(n.getPullRequest().getKey())) {
						i.remove();
						mergedDrafts.add(n);
					}
				}
				ReviewPullRequest r = createPullRequest(k.first, CollectionUtils.concat(active, mergedDrafts), author, reviews, bases, repo);
				if (r != null) {
					pr1.put(k, r);
				}
			}
			if (draft.size() > 0) {
				// Each note key among the leftover closed records becomes its own pull request.
				MultiMap<NoteKey, PullRequestInfo> nd = MultiMap.newSetMultimap();
				for (PullRequestInfo r : draft) {
					nd.put(r.getPullRequest().getKey(), r);
				}
				for (NoteKey r : nd.keys()) {
					Set<PullRequestInfo> recs = nd.get(r);
					List<PullRequestInfo> recs2 = CollectionUtils.sortedCopy(recs,
						(a, b) -> Comparators.compareNullable(a.getCreated().getName(), b.getCreated().getName()));
					ReviewPullRequest e = createPullRequest(k.first, recs2, author, reviews, bases, repo);
					if (e != null) {
						pr2.put(k, e);
					}
				}
			}
		}

		return new PullRequestIndex(pr1, pr2);
	}

	/**
	 * Keeps the second parent of each target that is a two-parent merge commit. Other ids are
	 * skipped, with a warning only when ref is given. Example: a merge with parents P0 and P1
	 * contributes P1, so the result can be shorter than the input.
	 */
	public static List<Sha1Digest> getTipHeads(@NotNull List<Sha1Digest> effectiveTargets, @NotNull GitRepository repo, @Nullable NoteKey ref)
		throws RepositoryException
	{
		List<Sha1Digest> rc = new ArrayList<>();
		for (Sha1Digest id : effectiveTargets) {
			if (!repo.hasObjectOfType(id, ObjectType.commit)) {
				if (ref != null) {
					log.warn("Could not find pull request head '" + id + "' for pull request '" + ref + "'");
				}
			} else {
				List<Sha1Digest> parents = repo.readTree(id).getParents();
				if (parents.size() != 2) {
					if (ref != null) {
						log.warn("Invalid pull request head " + id + " (expected a merge commit, but has " + parents.size() + " parents instead)" +
							" for pull request '" + ref + "'");
					}
				} else {
					rc.add(parents.get(1));
				}
			}
		}
		return rc;
	}

	private final Map<Pair<CommitRef3, CommitRef3>, ReviewPullRequest> pullRequestsByHeads;
	// draft-only pull requests, several per pair of heads
	private final MultiMap<Pair<CommitRef3, CommitRef3>, ReviewPullRequest> pullRequestsByRef;

	private PullRequestIndex(
		@NotNull Map<Pair<CommitRef3, CommitRef3>, ReviewPullRequest> pullRequestsByHeads,
		@NotNull MultiMap<Pair<CommitRef3, CommitRef3>, ReviewPullRequest> pullRequestsByRef)
	{
		this.pullRequestsByHeads = pullRequestsByHeads;
		this.pullRequestsByRef = pullRequestsByRef;
	}

	@Nullable
	public ReviewPullRequest getByHeads(@NotNull CommitRef3 tip, @NotNull CommitRef3 base) {
		return pullRequestsByHeads.get(new Pair<>(tip, base));
	}

	@Nullable
	public ReviewPullRequest findByRef(@NotNull NoteKey ref, boolean all) {
		for (ReviewPullRequest pr : pullRequestsByHeads.values()) {
			if (Objects.equals(ref, pr.getFirstEventDetail())) {
				return pr;
			}
		}
		if (all) {
			for (Pair<CommitRef3, CommitRef3> k : pullRequestsByRef.keys()) {
				for (ReviewPullRequest pr : pullRequestsByRef.get(k)) {
					if (Objects.equals(ref, pr.getFirstEventDetail())) {
						return pr;
					}
				}
			}
		}
		return null;
	}

	@NotNull
	public Collection<ReviewPullRequest> getAll(boolean all) {
		if (!all) {
			return Collections.unmodifiableCollection(pullRequestsByHeads.values());
		}
		List<ReviewPullRequest> prs = new ArrayList<>();
		prs.addAll(pullRequestsByHeads.values());
		for (Pair<CommitRef3, CommitRef3> k : pullRequestsByRef.keys()) {
			pullRequestsByRef.collectValues(k, prs);
		}
		return prs;
	}

	@Nullable
	private static ReviewPullRequest createPullRequest(
		CommitRef3 base,
		List<PullRequestInfo> recs2, @Nullable PersonIdent2 viewer,
		MultiMap<NoteKey, NoteEntry> reviews,
		@Nullable MultiMap<CommitRef3, Sha1Digest> repositoryBases,
		GitRepository repo
	) throws RepositoryException {
		// Sorts by creator name, then note key text, then content hash text. The assertion
		// requires that distinct records never tie on all three, so the chosen first record is
		// deterministic.
		List<PullRequestInfo> c2 = CollectionUtils.sortedCopy(recs2, (a, b) -> {
			int cmp = Comparators.compareNullable(a.getCreated().getName(), b.getCreated().getName());
			if (cmp != 0) {
				return cmp;
			}
			cmp = a.getPullRequest().getKey().toPlainString().compareTo(b.getPullRequest().getKey().toPlainString());
			if (cmp != 0) {
				return cmp;
			}
			cmp = a.getPullRequest().getContentHash().toPlainString().compareTo(b.getPullRequest().getContentHash().toPlainString());
			Assert.assertTrue(a == b || cmp != 0);
			return cmp;
		});
		Set<Sha1Digest> refSet = repositoryBases != null ? repositoryBases.get(base) : null;

		// We chose one commit as the base of this pull request and
		// iterate over all commits, merging/gathering/combining data
		// of all commits.
		PullRequestInfo first = c2.getFirst();

		// All single-valued fields come from the first record. getFirst throws on an empty list,
		// which both calls in build avoid.
		CommitRef3 base2 = first.getTarget();
		Sha1Digest sourceHead = first.getTargetHead();
		Sha1Digest targetHead = first.getSourceHead();
		PersonIdent2 author = first.getCreated();
		PersonIdent2 committer = first.getUpdated();
		Sha1Digest mergeBase = first.getIntegrationCommit();
		List<String> labels = new ArrayList<>();
		labels.addAll(first.getAssignees());
		List<Sha1Digest> tipHeads = new ArrayList<>();
		List<Sha1Digest> ancestors = new ArrayList<>();
		Set<ReviewNoteEntry> notes = new HashSet<>();

		boolean onlyDraft = true;
		boolean discussion = true;
		boolean approval = true;
		boolean responsibility = false;
		boolean reviewingUser = false;
		List<NoteEntry> notes2 = new ArrayList<>();
		for (PullRequestInfo c : c2) {
			NoteEntry t = c.getPullRequest();
			notes2.add(t);
			// != binds tighter than &, so discussion stays true only while every record so far has
			// included ids; approval works the same way with excluded ids.
			discussion = discussion & t.getIncludedIds() != null;
			approval = approval & t.getExcludedIds() != null;
			Assert.assertTrue(Objects.equals(base2, c.getTarget()));

			for (Sha1Digest tip : c.getHeads()) {
				if (!tipHeads.contains(tip)) {
					tipHeads.add(tip);
				}
			}
			for (Sha1Digest r : c.getReachableHeads()) {
				if (!ancestors.contains(r)) {
					ancestors.add(r);
				}
			}

			// While discussion is true, a record adds heads only. Once one record lacks included
			// ids, that record and every later one also update the draft flag, the viewer flags
			// and the labels.
			if (discussion) {
				continue;
			}

			onlyDraft = onlyDraft & c.isClosed();
			responsibility = responsibility | (viewer != null && Objects.equals(c.getCreated().getEmail(), viewer.getEmail()));
			reviewingUser = reviewingUser | (viewer != null && c.getAssignees().contains(viewer.getEmail()));

			for (String r : c.getAssignees()) {
				if (!labels.contains(r)) {
					labels.add(r);
				}
			}
		}

		NoteKey key = first.getPullRequest().getKey();
		// These notes parsed once already in build, so requireNotNull is expected to hold; passing
		// targetHead lets each entry flag a changed head.
		for (NoteEntry e : reviews.get(key)) {
			notes.add(Assert.requireNotNull(ReviewNoteEntry.fromNote(e, targetHead)));
		}

		// With no tip head it returns null, and build stores nothing for this record group.
		if (tipHeads.isEmpty()) {
			log.warn("Pull request '" + key + "' has no tip-head.");
			return null;
		}

		// Outdated when known heads exist for the base and one of them is missing from the second
		// parents of the collected heads. For example, bases {X, Y} with second parents [X] give
		// true.
		boolean outdated = refSet != null && !getTipHeads(CollectionUtils.concat(tipHeads, ancestors), repo, key).containsAll(refSet);
		// Invalid when heads were supplied but none belongs to the base ref.
		boolean invalid = repositoryBases != null && !repositoryBases.containsKey(base);

		return new ReviewPullRequest(
			base, base2, tipHeads, ancestors,
			sourceHead, targetHead,
			notes2, author, committer, onlyDraft, mergeBase,
			responsibility, reviewingUser, outdated, invalid, discussion, approval, labels,
			CollectionUtils.sortedReverseCopy(notes, ReviewEntryComparator.INSTANCE)
		);
	}
}
