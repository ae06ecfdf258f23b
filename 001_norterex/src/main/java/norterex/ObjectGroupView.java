/*
 * ObjectGroup view of one commit node's parents, read from a CommitParentProvider. size counts
 * them, and forEachObject passes each parent's id and the provider's two int values to the
 * consumer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ObjectGroupView implements ObjectGroup {
	final CommitParentProvider source;
	final CommitNode3 cursor;

	ObjectGroupView(ObjectSetWalker walker, @NotNull CommitParentProvider source, CommitNode3 cursor) {
		this.source = source;
		this.cursor = cursor;
	}

	@Override
	public int size() {
		return this.source.countParents(this.cursor);
	}

	@Override
	public void forEachObject(@NotNull final ObjectConsumer consumer) throws GitException {
		this.source.forEachParent(this.cursor, (it, goal, depth) -> consumer.consume(it.getId(), goal, depth));
	}
}
