/*
 * An immutable selection of refs, tags, branches, remotes and stashes, plus an optional head and
 * three option flags. The constructor copies every list and computes the only-* flags and
 * headIncluded once from the argument sizes, so later edits to the caller's lists have no effect.
 * findRef picks a single item when exactly one list holds exactly one entry, and the getSingle*
 * accessors call it with different kinds enabled. getAllRefs flattens the selection into one set.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefSelection2 {
	public static final RefSelection2 EMPTY;
	@Nullable
	private final DefaultPullRequestReview head;
	private final List refs;
	@NotNull
	private final List tags;
	@NotNull
	private final List branches;
	@NotNull
	private final List remotes;
	@NotNull
	private final List stashes;
	private final boolean onlyBranches;
	private final boolean onlyTags;
	private final boolean onlyRemotes;
	private final boolean force;
	private final boolean headIncluded;
	private final boolean recursive;
	private final boolean verbose;

	public RefSelection2(@Nullable DefaultPullRequestReview head, @NotNull List refs, @NotNull List tags, @NotNull List branches, @NotNull List remotes, @NotNull List stashes, boolean force, boolean recursive, boolean verbose) {
		if (refs == null) {
			throwNullViolation(0);
		}

		if (tags == null) {
			throwNullViolation(1);
		}

		if (branches == null) {
			throwNullViolation(2);
		}

		if (remotes == null) {
			throwNullViolation(3);
		}

		if (stashes == null) {
			throwNullViolation(4);
		}

		super();
		this.head = head;
		this.recursive = recursive;
		this.verbose = verbose;
		this.refs = List.copyOf(refs);
		this.tags = List.copyOf(tags);
		this.branches = List.copyOf(branches);
		this.force = force;
		// True when refs, tags and branches hold at least one item between them while remotes and
		// stashes are empty. For example, 1 ref, 2 branches, 0 remotes and 0 stashes give true.
		// The head is not counted.
		this.onlyBranches = refs.size() + tags.size() + branches.size() > 0 && remotes.isEmpty() && stashes.isEmpty();
		// True only when remotes is the sole non-empty list of the five. For example, 2 remotes
		// and all others empty give true.
		this.onlyTags = refs.size() + tags.size() + branches.size() + stashes.size() == 0 && remotes.size() > 0;
		// True only when stashes is the sole non-empty list of the five.
		this.onlyRemotes = refs.size() + tags.size() + branches.size() + remotes.size() == 0 && stashes.size() > 0;
		this.remotes = List.copyOf(remotes);
		this.stashes = List.copyOf(stashes);
		boolean headIncluded = head != null;

		// the head also counts as included when one of the refs reports it
		for (PullRequestReview singleItem : (List<PullRequestReview>) refs) {
			if (singleItem.isDraft()) {
				headIncluded = true;
				break;
			}
		}

		this.headIncluded = headIncluded;
	}

	public boolean isHeadIncluded() {
		return this.headIncluded;
	}

	@Nullable
	public PullRequestReviewBase getSingleBranch() {
		// Allows head, ref and tag results; the cast requires the found item to be a
		// PullRequestReviewBase.
		return (PullRequestReviewBase)this.findRef(true, true, true, false, false);
	}

	@Nullable
	public ReferenceItem getSingleRef() {
		return this.findRef(true, true, true, true, true);
	}

	@NotNull
	public Set getAllRefs() {
		// A HashSet collapses duplicates across the lists. Stashes are not added, and a new set is
		// built on every call.
		Set all = new HashSet();
		if (this.head != null) {
			all.add(this.head);
		}

		all.addAll(this.refs);
		all.addAll(this.tags);
		all.addAll(this.branches);
		all.addAll(this.branches);
		this.remotes.forEach((Consumer<PullRequestItem>) (item) -> {
			// an incoming pull request whose branch is not local has no review
			if (item.getReview() != null) {
				all.add(item.getReview());
			}
		});
		Set unmodifiable = Collections.unmodifiableSet(all);
		if (unmodifiable == null) {
			throwNullViolation(5);
		}

		return unmodifiable;
	}

	/**
	 * True when the head or any ref, tag, branch, remote or stash is selected.
	 */
	public boolean hasSelection() {
		return this.head != null || !this.refs.isEmpty() || !this.tags.isEmpty() || !this.branches.isEmpty() || !this.remotes.isEmpty() || !this.stashes.isEmpty();
	}

	public int getRefCount() {
		return this.refs.size();
	}

	@NotNull
	public List getRefs() {
		List refs = this.refs;
		if (refs == null) {
			throwNullViolation(6);
		}

		return refs;
	}

	@NotNull
	public List getTags() {
		List tags = this.tags;
		if (tags == null) {
			throwNullViolation(7);
		}

		return tags;
	}

	@NotNull
	public List getBranches() {
		List branches = this.branches;
		if (branches == null) {
			throwNullViolation(8);
		}

		return branches;
	}

	@Nullable
	public BranchItem getSingleRemote() {
		// Only the branch case of findRef is enabled, so this returns the sole branch when refs,
		// tags and remotes are empty.
		return (BranchItem)this.findRef(false, false, false, true, false);
	}

	@Nullable
	public PullRequestItem getSingleStash() {
		// Returns the single element of remotes, or null when remotes holds zero or several.
		return this.remotes.size() == 1 ? (PullRequestItem)this.remotes.getFirst() : null;
	}

	@Nullable
	public Remote getFirstStash() {
		return (Remote)CollectionUtils.getSingleOrNull((Iterable)this.stashes);
	}

	public boolean isOnlyBranches() {
		return this.onlyBranches;
	}

	public boolean isOnlyTags() {
		return this.onlyTags;
	}

	public boolean isOnlyRemotes() {
		return this.onlyRemotes;
	}

	public boolean isForce() {
		return this.force;
	}

	public boolean isRecursive() {
		return this.recursive;
	}

	public boolean isVerbose() {
		return this.verbose;
	}

	@Nullable
	private ReferenceItem findRef(boolean supportsHead, boolean supportsRef, boolean supportsTag, boolean supportsBranch, boolean supportsRemote) {
		// Cases are tried in order, and each demands that the other three of refs, tags, branches
		// and remotes be empty; stashes are never checked. For example, a head plus one ref fails
		// the head case because refs is not empty, and returns the ref when supportsRef is set.
		if (supportsHead && this.head != null && this.refs.isEmpty() && this.tags.isEmpty() && this.branches.isEmpty() && this.remotes.isEmpty()) {
			return this.head;
		} else if (supportsRef && this.refs.size() == 1 && this.tags.isEmpty() && this.branches.isEmpty() && this.remotes.isEmpty()) {
			return (ReferenceItem)this.refs.getFirst();
		} else if (supportsTag && this.refs.isEmpty() && this.tags.size() == 1 && this.branches.isEmpty() && this.remotes.isEmpty()) {
			return (ReferenceItem)this.tags.getFirst();
		} else if (supportsBranch && this.refs.isEmpty() && this.tags.isEmpty() && this.branches.size() == 1 && this.remotes.isEmpty()) {
			return (ReferenceItem)this.branches.getFirst();
		} else {
			// For a single remote the result is its review, which can be null.
			return supportsRemote && this.refs.isEmpty() && this.tags.isEmpty() && this.branches.isEmpty() && this.remotes.size() == 1 ? ((PullRequestItem)this.remotes.getFirst()).getReview() : null;
		}
	}

	// ordinals 5 to 9 report a null return value, the others a null argument
	private static void throwNullViolation(int ordinal) {
		// The switch turns an ordinal into the parameter position named in the message. For
		// example, ordinal 1 (tags) prints 2, since head is position 0.
		String message = String.format(ordinal != 5 && ordinal != 6 && ordinal != 7 && ordinal != 8 && ordinal != 9 ? "Argument %s for @NotNull parameter must not be null" : "@NotNull method must not return null", ordinal != 5 && ordinal != 6 && ordinal != 7 && ordinal != 8 && ordinal != 9 ? switch (ordinal) {
			case 1 -> "2";
			case 2 -> "3";
			case 3 -> "4";
			case 4 -> "5";
			default -> "1";
		} : "0");
		throw ordinal != 5 && ordinal != 6 && ordinal != 7 && ordinal != 8 && ordinal != 9 ? new IllegalArgumentException(message) : new IllegalStateException(message);
	}

	static {
		// Shared empty selection: every list is empty, there is no head and all flags are false,
		// so hasSelection returns false.
		EMPTY = new RefSelection2((DefaultPullRequestReview)null, Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), false, false, false);
	}
}
