/*
 * A focus that names refs. resolve looks each one up in the load context's ref store and keeps
 * only the ones with an id, so the result can be smaller than the refs or empty.
 */
package norterex;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RefsFocus extends Focus {

	final Set<CommitRef3> nodes;

	public RefsFocus(@NotNull Set<CommitRef3> refs, @NotNull Set<RefWrapper> nodes, boolean force) {
		super(nodes, force);
		// This field is separate from the base class's private wrapper set; withNodes passes these
		// refs on when rebuilding.
		this.nodes = Set.copyOf(refs);
	}

	@Override
	@NotNull
	public Set<CommitRef3> getNodes() {
		return nodes;
	}

	@Override
	@NotNull
	public Set<RefWrapper> resolve(@NotNull LoadContext context) {
		Set<RefWrapper> set = new HashSet<>();
		for (CommitRef3 ref : nodes) {
			Sha1Digest id = context.repo.getRefStore().findId(ref);
			if (id != null) {
				set.add(new RefWrapper(id));
			}
		}

		return set;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ nodes.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof RefsFocus) {
			RefsFocus other = (RefsFocus) o;
			return Objects.equals(nodes, other.nodes) && super.equals(o);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return nodes + " (" + describe(this) + ")";
	}
}
