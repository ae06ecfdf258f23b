/*
 * Relates a ref to up to two other refs, one asserted to be a branch and one asserted to have a
 * remote, and resolves them through a RepoContext4. Equality and hashing use all three refs, so
 * instances behave as set members, as in the flow state's suggestions. Comparing the two parent
 * refs yields either a divergence flag or a MergeOutcome with ahead/behind status.
 */
package norterex;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitRelation {
	public CommitRelation(@NotNull CommitRef3 ref, @Nullable CommitRef3 headA, @Nullable CommitRef3 headB) {
		// headA is kept as parent1, and headB as parent2.
		Assertions.assertTrue(headA == null || headA.isBranch());
		Assertions.assertTrue(headB == null || headB.hasRemote());
		this.head = ref;
		this.parent1 = headA;
		this.parent2 = headB;
	}

	@Override
	public int hashCode() {
		return Objects.hash(head, parent1, parent2);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		final CommitRelation other = (CommitRelation) obj;
		return Objects.equals(head, other.head) && Objects.equals(parent1, other.parent1) && Objects.equals(parent2, other.parent2);
	}

	@Override
	public String toString() {
		return head.getShortName();
	}

	public boolean contains(@NotNull CommitRef3 ref) {
		return ref.equals(head) || ref.equals(parent1) || ref.equals(parent2);
	}

	@NotNull
	public String getId() {
		String idStr = head.getNameWithoutRemote();
		return idStr;
	}

	@NotNull
	public String getSummary() {
		String numStr = head.getShortName();
		return numStr;
	}

	@NotNull
	public CommitRef3 getHead() {
		return head;
	}

	@NotNull
	public Set/*<CommitRef3>*/ getAllCommits() {
		// The head is always included. A parent equal to the head is skipped, and two equal
		// parents collapse into a single element.
		final Set/*<CommitRef3>*/ head = new HashSet<>();
		head.add(this.head);
		if (parent1 != null && !Objects.equals(this.head, parent1)) {
			head.add(parent1);
		}
		if (parent2 != null && !Objects.equals(this.head, parent2)) {
			head.add(parent2);
		}
		return head;
	}

	@Nullable
	public CommitRef3 getParent1() {
		return parent1;
	}

	@Nullable
	public CommitRef3 getParent2() {
		return parent2;
	}

	@NotNull
	public CommitRef3 getResolvedHead() {
		CommitRef3 result = head.isBranch() ? head : CommitRef3.toBranchFromRef(head);
		return result;
	}

	@Nullable
	public Sha1Digest resolveHead(@NotNull RepoContext4 repo) {
		// Returns null when the head doesn't resolve, unlike requireHead.
		return repo.lookupValue(head);
	}

	@NotNull
	public Sha1Digest requireHead(RepoContext4 context) {
		Sha1Digest version = context.resolveValue((NamedRef2) head);
		return version;
	}

	public boolean hasDivergentParents(RepoContext4 context) {
		if (parent1 == null || parent2 == null) {
			return false;
		}
		final Sha1Digest lookedUp1 = context.lookupValue(parent1);
		final Sha1Digest lookedUp2 = context.lookupValue(parent2);
		// True when either parent doesn't resolve or the two resolve to different ids. False when
		// either parent ref is absent.
		return lookedUp1 == null || lookedUp2 == null || !Objects.equals(lookedUp1, lookedUp2);
	}

	@Nullable
	public MergeOutcome mergeWith(@NotNull RepoContext4 repo, @NotNull ComparatorFactory cacheProvider)
		throws GitException
	{
		if (parent1 == null || parent2 == null) {
			return null;
		}
		final Sha1Digest lookedUp1 = repo.lookupValue(parent1);
		final Sha1Digest lookedUp2 = repo.lookupValue(parent2);
		// An unresolvable side is reported as diverged, with both versions left null.
		if (lookedUp1 == null || lookedUp2 == null) {
			return new MergeOutcome(AheadBehindStatus.diverged, parent1,
				parent2,
				null,
				null);
		}
		// Both sides resolved, so the outcome carries the compared status and both ids.
		final AheadBehindStatus status = CommitComparator.compareRefs(parent1, parent2, repo, cacheProvider.createComparator());
		return new MergeOutcome(status, parent1,
			parent2,
			lookedUp1,
			lookedUp2);
	}

	@NotNull
	private final CommitRef3 head;
	@Nullable
	private final CommitRef3 parent1;
	@Nullable
	private final CommitRef3 parent2;
}
