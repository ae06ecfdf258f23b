package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes which refs a log view covers, plus ancestor set, path filter and optional focus.
 */
public abstract class AncestorScope {

	@NotNull
	private final AncestorSet ancestors;
	@Nullable
	private final RebaseStrategy filter;
	@Nullable
	private final Focus focus;

	public abstract Set<CommitRef3> collect2(@NotNull RepositoryInfo repository, @NotNull RefSnapshot guard, @NotNull GitFlowState graph, @NotNull PullRequestTimeline refLog);

	public abstract AncestorScope narrow(@NotNull RepoContext4 branch, @NotNull RefSnapshot guard, @NotNull GitFlowState graph, @NotNull PullRequestTimeline refLog);

	public abstract boolean includesStashes();

	public static AncestorScope create(@NotNull BranchScopeKind kind, @Nullable RebaseStrategy pathFilter, @Nullable Focus focus, @Nullable Set<CommitRef3> ancestors) {
		// A null ancestors argument means the default ancestor set, not an empty one.
		AncestorSet src = ancestors != null ? AncestorSet.of(ancestors) : AncestorSet.DEFAULT;
		return new BranchScope(kind, src, pathFilter, focus);
	}

	public static AncestorScope create(@NotNull Set<CommitRef3> refs, @Nullable RebaseStrategy pathFilter, @Nullable Focus focus) {
		return new ExplicitRefScope(refs, pathFilter, focus);
	}

	/**
	 * Compares scope without focus: ancestors, filter options and subtype data. Two nulls are
	 * equivalent; one null is not.
	 */
	public static boolean isEquivalent(@Nullable AncestorScope first, @Nullable AncestorScope second) {
		if (first != null && second != null) {
			if (!Objects.equals(first.ancestors.getItems(), second.ancestors.getItems())) {
				return false;
			} else if (!Objects.equals(RebaseStrategy.optionsOf(first.filter), RebaseStrategy.optionsOf(second.filter))) {
				return false;
			} else {
				if (first instanceof BranchScope && second instanceof BranchScope) {
					BranchScope firstScope = (BranchScope) first;
					BranchScope secondScope = (BranchScope) second;
					return firstScope.kind == secondScope.kind;
				} else if (first instanceof ExplicitRefScope && second instanceof ExplicitRefScope) {
					ExplicitRefScope firstScope = (ExplicitRefScope) first;
					ExplicitRefScope secondScope = (ExplicitRefScope) second;
					return Objects.equals(firstScope.refs, secondScope.refs);
				} else {
					return false;
				}
			}
		} else {
			return first == second;
		}
	}

	/**
	 * The second check repeats what isEquivalent already requires and also compares focus;
	 * for nulls this returns true only when both are null.
	 */
	public static boolean isEquivalentWithFocus(@Nullable AncestorScope first, @Nullable AncestorScope second) {
		if (!isEquivalent(first, second)) {
			return false;
		} else if (first != null && second != null) {
			return Objects.equals(first.ancestors.getItems(), second.ancestors.getItems()) && Objects.equals(RebaseStrategy.optionsOf(first.filter), RebaseStrategy.optionsOf(second.filter)) && Objects.equals(first.focus, second.focus);
		} else {
			return (first == null) == (second == null);
		}
	}

	protected static String describe(@NotNull AncestorScope target) {
		return "ancestors=" + target.ancestors + ";filter=" + target.filter + ";focus=" + target.focus;
	}

	protected AncestorScope(@NotNull AncestorSet ancestors, @Nullable RebaseStrategy filter, @Nullable Focus focus) {
		this.filter = filter;
		this.focus = focus;
		this.ancestors = ancestors;
	}

	/**
	 * Leaves the filter out of the hash although equals compares it; equal targets still get equal
	 * hashes.
	 */
	public int hashCode() {
		return Objects.hash(focus, ancestors.getItems());
	}

	public boolean equals(Object o) {
		if (o instanceof AncestorScope) {
			AncestorScope other = (AncestorScope) o;
			// Filters are compared by their options, so two filter objects with the same options
			// are equal.
			return Objects.equals(ancestors.getItems(), other.ancestors.getItems()) && Objects.equals(RebaseStrategy.optionsOf(filter), RebaseStrategy.optionsOf(other.filter)) && Objects.equals(focus, other.focus);
		} else {
			return false;
		}
	}

	@NotNull
	public AncestorSet getAncestors() {
		return ancestors;
	}

	@Nullable
	public RebaseStrategy getFilter() {
		return filter;
	}

	@Nullable
	public Focus getFocus() {
		return focus;
	}
}
