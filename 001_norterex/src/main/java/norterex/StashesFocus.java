/*
 * A focus on one stash commit that names no refs. resolve yields that commit only if the load
 * context's stash cache finds it, and otherwise yields an empty set. Equality and hashing add the
 * commit id to the base wrappers and force flag.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class StashesFocus extends Focus {

	final Sha1Digest node;

	public StashesFocus(@NotNull Sha1Digest node, @NotNull Set<RefWrapper> nodes, boolean force) {
		super(nodes, force);
		this.node = node;
	}

	@Override
	@NotNull
	public Set<CommitRef3> getNodes() {
		Set<CommitRef3> set = Set.of();
		return set;
	}

	@Override
	@NotNull
	public Set<RefWrapper> resolve(@NotNull LoadContext context) {
		// A stash no longer in the cache resolves to nothing rather than to a dangling id.
		Set<RefWrapper> set = context.graphCache.getStashes().findCommit(node) != null ?
		                 Collections.singleton(new RefWrapper(node)) :
		                 Collections.emptySet();
		return set;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ node.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof StashesFocus) {
			StashesFocus other = (StashesFocus) o;
			return Objects.equals(node, other.node) && super.equals(o);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return node.toString() + " (" + describe(this) + ")";
	}
}
