/*
 * A scope over a caller-given set of refs, always with the default ancestor set. collect2 keeps
 * only those refs still present in the repository's ref database. narrow always returns the scope
 * unchanged, and stashes are never included.
 */
package norterex;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ExplicitRefScope extends AncestorScope {

	@NotNull
	final Set<CommitRef3> refs;

	public ExplicitRefScope(@NotNull Set<CommitRef3> refs, @Nullable RebaseStrategy pathFilter, @Nullable Focus focus) {
		super(AncestorSet.DEFAULT, pathFilter, focus);
		this.refs = refs;
	}

	@Override
	public Set<CommitRef3> collect2(@NotNull RepositoryInfo repository, @NotNull RefSnapshot guard, @NotNull GitFlowState graph, @NotNull PullRequestTimeline refLog) {
		// A copy is filtered so retainAll leaves the stored refs intact; for example, refs {a, b}
		// against repository refs {b, c} yield {b}.
		Set<CommitRef3> set = new HashSet<>(refs);
		set.retainAll(repository.getRefDatabase().getRefs());
		return set;
	}

	@Override
	public AncestorScope narrow(@NotNull RepoContext4 branch, @NotNull RefSnapshot guard, @NotNull GitFlowState graph, @NotNull PullRequestTimeline refLog) {
		return this;
	}

	@Override
	public boolean includesStashes() {
		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ refs.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ExplicitRefScope) {
			ExplicitRefScope other = (ExplicitRefScope) o;
			return super.equals(other) && Objects.equals(refs, other.refs);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Prints only the number of refs, not the refs themselves.
		return "(refs=" + refs.size() + ";reveal=" + getFocus() + ";" + describe(this) + ")";
	}
}
