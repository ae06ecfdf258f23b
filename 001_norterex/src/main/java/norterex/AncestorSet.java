package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ancestor refs of a log scope: either the default set ({@link #DEFAULT}, no items of its own)
 * or an explicit set of refs, which may be empty and then differs from the default.
 */
public final class AncestorSet {

	/**
	 * Differs from of with an empty set: getItems returns null here rather than an empty set, and
	 * toString prints "default".
	 */
	public static final AncestorSet DEFAULT = new AncestorSet(null);

	@Nullable
	private final Set<CommitRef3> items;

	private AncestorSet(@Nullable Set<CommitRef3> items) {
		this.items = items;
	}

	@NotNull
	public static AncestorSet of(@NotNull Set<CommitRef3> refs) {
		// Copied so later changes of the caller's set do not change the scope.
		return new AncestorSet(Collections.unmodifiableSet(new LinkedHashSet<>(refs)));
	}

	/**
	 * The explicit refs, or null for the default set.
	 */
	@Nullable
	public Set<CommitRef3> getItems() {
		return items;
	}

	@Override
	public String toString() {
		return items != null ? items.toString() : "default";
	}
}
