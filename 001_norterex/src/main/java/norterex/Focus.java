/*
 * Base for what a scope should reveal. It holds an immutable set of node wrappers and a force
 * flag. Subclasses supply the refs they name through getNodes and turn themselves into wrappers
 * against a LoadContext through resolve. withNodes rebuilds a focus as the same subclass with new
 * wrappers and force, keeping its own ref or commit id.
 */
package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class Focus {

	private final Set<RefWrapper> nodes;
	private final boolean force;

	@NotNull
	public abstract Set<CommitRef3> getNodes();

	@NotNull
	public abstract Set<RefWrapper> resolve(@NotNull LoadContext context);

	protected static String describe(Focus focus) {
		return "nodeToReveal=" + focus.nodes + (focus.force ? ";force" : "");
	}

	/**
	 * Handles exactly the three known subclasses; any other Focus raises BugException.
	 */
	static Focus withNodes(@NotNull Focus focus, @NotNull Set<RefWrapper> nodes, boolean force) {
		if (focus instanceof RefsFocus) {
			RefsFocus refsFocus = (RefsFocus) focus;
			return new RefsFocus(refsFocus.nodes, nodes, force);
		} else if (focus instanceof StashesFocus) {
			StashesFocus stashesFocus = (StashesFocus) focus;
			return new StashesFocus(stashesFocus.node, nodes, force);
		} else if (focus instanceof ReflogFocus) {
			ReflogFocus reflogFocus = (ReflogFocus) focus;
			return new ReflogFocus(reflogFocus.node, nodes, force);
		} else {
			throw new BugException();
		}
	}

	protected Focus(@NotNull Set<RefWrapper> nodes, boolean force) {
		// Set.copyOf detaches the set from the caller's and throws on null elements.
		this.nodes = Set.copyOf(nodes);
		this.force = force;
	}

	@Override
	public int hashCode() {
		return Objects.hash(nodes, force);
	}

	@Override
	public boolean equals(Object o) {
		// Compares only the base wrappers and force flag; each subclass also checks its own field.
		if (o instanceof Focus) {
			Focus other = (Focus) o;
			return Objects.equals(nodes, other.nodes) && force == other.force;
		} else {
			return false;
		}
	}

	@NotNull
	public Set<RefWrapper> getNodeSet() {
		return nodes;
	}

	public boolean isForce() {
		return force;
	}
}
