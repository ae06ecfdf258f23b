package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One root's group in a walk, delegating counting and visiting to the walk.
 */
class ObjectGroupView implements ObjectGroup {
	final NodeVisitor4 source;
	final GraphNode cursor;

	ObjectGroupView(ObjectSetWalker walker, @NotNull NodeVisitor4 source, GraphNode cursor) {
		this.source = source;
		this.cursor = cursor;
	}

	@Override
	public int size() {
		return this.source.count(this.cursor);
	}

	@Override
	public void forEachObject(@NotNull final ObjectConsumer consumer) throws GitException {
		this.source.visit(this.cursor, (it, goal, depth) -> consumer.consume(it.getId(), goal, depth));
	}
}
