/*
 * Object selection over at most one named entry; EMPTY is built from a null entry.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class NullRepoNode extends ObjectSelection {
	public static final NullRepoNode EMPTY = new NullRepoNode(null);

	public NullRepoNode(@Nullable NamedEntry givenNode) {
		super(CollectionUtils.singletonOrEmpty(givenNode));
	}
}
