/*
 * Builds an immutable scope of pull request entries from a ref snapshot and flow state, plus the
 * set of ref names they cover. create gathers the pinned entries and unions them with the local
 * head, ignored refs and candidates. It then collects each entry's ref and, for reviews, its
 * requested branch.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * The narrow scope for pull requests.
 */
public class PullRequestScope {

	/**
	 * Shared empty scope; all three sets are empty and unmodifiable.
	 */
	public static final PullRequestScope EMPTY =
			new PullRequestScope(
					Collections.<CommitRef3>emptySet(),
					Collections.<PullRequestReviewBase>emptySet(),
					Collections.<PullRequestReviewBase>emptySet());

	@NotNull
	private final Set<CommitRef3> names;
	@NotNull
	private final Set<PullRequestReviewBase> entries;
	@NotNull
	private final Set<PullRequestReviewBase> sources;

	/**
	 * sources holds only the pinned entries, while entries holds the full union.
	 */
	public static PullRequestScope create(@NotNull final RefSnapshot refs, @NotNull final GitFlowState state) {
		final Set<PullRequestReviewBase> pinned = collectRefs(refs);
		final Set<PullRequestReviewBase> entries = CollectionUtils.union(
				CollectionUtils.newNonNullSet(refs.getLocalHead()),
				refs.getIgnoredRefs(),
				state.getCandidates(),
				pinned
		);

		Set<CommitRef3> names = new HashSet<>();
		for (PullRequestReviewBase item : entries) {
			names.add(item.getRef());
			// Only PullRequestReview entries add a second name; a null requested branch adds
			// nothing.
			final CommitRef3 target = item instanceof PullRequestReview?((PullRequestReview)item).getRequestedBranch():null;
			if (target != null) {
				names.add(target);
			}
		}
		return new PullRequestScope(names, entries, pinned);
	}

	private PullRequestScope(@NotNull final Set<CommitRef3> names,
	                         Set<PullRequestReviewBase> entries,
	                         @NotNull final Set<PullRequestReviewBase> sources) {
		// Set.copyOf makes unmodifiable copies, so later changes to the caller's sets do not leak
		// in; it also throws on null elements.
		this.names = Set.copyOf(names);
		this.entries = Set.copyOf(entries);
		this.sources = Set.copyOf(sources);
	}

	@NotNull
	public Set<CommitRef3> getNames() {
		return names;
	}

	@NotNull
	public Set<PullRequestReviewBase> getEntries() {
		return entries;
	}

	@NotNull
	public Set<PullRequestReviewBase> getSources() {
		return sources;
	}

	/**
	 * Looks up the entries of the pinned refs; refs without an entry are skipped.
	 *
	 * @param refs references
	 * @return entries
	 */
	@NotNull
	private static Set<PullRequestReviewBase> collectRefs(@NotNull final RefSnapshot refs) {
		final Set<PullRequestReviewBase> result = refs.getPinnedRefs()
		                                         .stream()
		                                         .map(n -> RefSnapshot.findLocalBranch(n, refs))
		                                         .filter(n -> n != null)
		                                         .collect(Collectors.toSet());
		return result;
	}
}
