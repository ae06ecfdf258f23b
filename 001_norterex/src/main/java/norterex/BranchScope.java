/*
 * Picks the refs an ancestor scope starts from, chosen by its kind, and can drop a focus whose
 * refs fall outside that set. collect2 returns every head, branch-like ref and tag for
 * allBranches. It returns only HEAD when the repository reports linked worktrees, the collectRefs
 * union for localAndMainBranches, and HEAD plus the current head for the two head kinds. narrow
 * reuses collectRefs to test the focus. Equality and hashing add kind to the superclass state.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchScope extends AncestorScope {

	final BranchScopeKind kind;

	public BranchScope(@NotNull BranchScopeKind kind, @NotNull AncestorSet ancestors, @Nullable RebaseStrategy filter, @Nullable Focus focus) {
		super(ancestors, filter, focus);
		this.kind = kind;
	}

	@Override
	public Set<CommitRef3> collect2(@NotNull RepositoryInfo repository, @NotNull RefSnapshot guard, @NotNull GitFlowState graph, @NotNull PullRequestTimeline refLog) {
		RepoContext4 branch = repository.getRefDatabase();
		Repository4 refStore = branch.getRefStore();
		CommitRef3 head = branch.findHead(false);

		// Order matters: allBranches is tested before the linked-worktree check, so it ignores
		// worktrees, while every other kind falls back to HEAD alone whenever getLinkedWorktrees
		// is non-null.
		if (kind == BranchScopeKind.allBranches) {
			Set<CommitRef3> set = new HashSet<>();
			set.add(CommitRef3.HEAD);

			for (CommitRef3 ref : refStore.getRefNames()) {
				if (ref.isHead() || ref.isBranchLike() || ref.isTag()) {
					set.add(ref);
				}
			}

			return set;
		} else if (repository.getLinkedWorktrees() != null) {
			return defaultRefs();
		} else if (kind == BranchScopeKind.localAndMainBranches) {
			return collectRefs(branch, guard, graph, refLog, getFocus());
		} else if (kind == BranchScopeKind.head || kind == BranchScopeKind.headWithStashes) {
			// head and headWithStashes collect the same refs; they differ only through
			// includesStashes.
			return CollectionUtils.newNonNullSet(CommitRef3.HEAD, head);
		} else {
			throw new BugException();
		}
	}

	@Override
	public AncestorScope narrow(@NotNull RepoContext4 branch, @NotNull RefSnapshot guard, @NotNull GitFlowState graph, @NotNull PullRequestTimeline refLog) {
		Focus focus = getFocus();
		// Only a localAndMainBranches scope with a RefsFocus can change. If the focus names {a, b}
		// and collectRefs yields {a, b, HEAD}, this scope is kept. If b is missing, a copy with
		// the same kind, ancestors and filter but no focus is returned.
		if (focus != null && kind == BranchScopeKind.localAndMainBranches) {
			if (focus instanceof RefsFocus) {
				RefsFocus refsFocus = (RefsFocus) focus;
				if (collectRefs(branch, guard, graph, refLog, focus).containsAll(refsFocus.getNodes())) {
					return this;
				} else {
					return new BranchScope(kind, getAncestors(), getFilter(), null);
				}
			} else {
				return this;
			}
		} else {
			return this;
		}
	}

	@Override
	public boolean includesStashes() {
		return kind == BranchScopeKind.headWithStashes;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ kind.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof BranchScope) {
			BranchScope other = (BranchScope) o;
			return super.equals(other) && kind == other.kind;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "(kind=" + kind + ";reveal=" + getFocus() + ";" + describe(this) + ")";
	}

	private static Set<CommitRef3> defaultRefs() {
		Set<CommitRef3> set = new HashSet<>();
		set.add(CommitRef3.HEAD);
		return set;
	}

	@NotNull
	private static Set<CommitRef3> collectRefs(@NotNull RepoContext4 branch, @NotNull RefSnapshot guard, @NotNull GitFlowState graph, @NotNull PullRequestTimeline refLog, @Nullable Focus focus) {
		Set<CommitRef3> current = guard.getCurrentItems();
		Set<CommitRef3> result = new HashSet<>();
		result.addAll(current);
		result.addAll(graph.getSuggestions().stream().map(suggestion -> suggestion.getHead()).collect(Collectors.toSet()));
		result.addAll(guard.getPinnedRefs());
		result.add(CommitRef3.HEAD);

		for (CommitRef3 ref : current) {
			CommitRef3 resolved = branch.resolveRef(ref);
			if (resolved != null) {
				result.add(resolved);
			}
		}

		Set<CommitRef3> focusNodes = focus != null ? focus.getNodes() : null;

		for (PullRequestItem entry : refLog.getEntries()) {
			CommitRef3 ref = NullableValue.map(entry.getBuildStatus(), status -> (status).getRefName());
			// Entries with no ref, or refs the focus does not name, are skipped.
			if (ref != null && focusNodes != null && focusNodes.contains(ref)) {
				result.add(ref);
			}
		}

		return result;
	}
}
