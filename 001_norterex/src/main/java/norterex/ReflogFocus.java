/*
 * A focus on one commit id that names no refs. resolve always yields that single id, without
 * checking the load context. Equality and hashing add the id to the base wrappers and force flag.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ReflogFocus extends Focus {

	final Sha1Digest node;

	public ReflogFocus(@NotNull Sha1Digest node, @NotNull Set<RefWrapper> nodes, boolean force) {
		super(nodes, force);
		this.node = node;
	}

	@Override
	@NotNull
	public Set<CommitRef3> getNodes() {
		// An empty result means a BranchScope narrowing only considers RefsFocus refs, never this
		// one.
		Set<CommitRef3> set = Set.of();
		return set;
	}

	@Override
	@NotNull
	public Set<RefWrapper> resolve(@NotNull LoadContext context) {
		Set<RefWrapper> set = Collections.singleton(new RefWrapper(node));
		return set;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ node.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ReflogFocus) {
			ReflogFocus other = (ReflogFocus) o;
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
