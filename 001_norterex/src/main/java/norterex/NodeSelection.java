/*
 * Immutable pairing of a set of ref nodes with an optional view section, exposed through getters
 * and printed as "node=...;mode=...". EMPTY has no nodes and no mode.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeSelection {

	public static final NodeSelection EMPTY = new NodeSelection(Collections.emptySet(), null);

	@NotNull
	public static NodeSelection of(@Nullable final RefWrapper node, @Nullable final ViewSection mode) {
		// A null node yields an empty set rather than a set holding null.
		return NodeSelection.of(node != null ? Collections.singleton(node) : Collections.emptySet(), mode);
	}

	@NotNull
	public static NodeSelection of(@NotNull final Set<RefWrapper> node, @Nullable final ViewSection mode) {
		return new NodeSelection(node, mode);
	}

	@NotNull
	private final Set<RefWrapper> nodes;
	@Nullable
	private final ViewSection mode;

	private NodeSelection(@NotNull final Set<RefWrapper> nodes, @Nullable final ViewSection mode) {
		// The set is stored as given, without a copy.
		this.nodes = nodes;
		this.mode = mode;
	}

	@Override
	public String toString() {
		return "node=" + this.nodes + ";mode=" + this.mode;
	}

	@NotNull
	public Set<RefWrapper> getNodes() {
		return this.nodes;
	}

	@Nullable
	public ViewSection getMode() {
		return this.mode;
	}
}
