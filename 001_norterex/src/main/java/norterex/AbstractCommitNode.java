/*
 * Base for commit graph nodes: it wraps an optional payload, which getId returns as is and getKey
 * and getPayload require to be non-null, and holds a child entry list that is created on demand.
 * ownerTree is set only by initTree, so getLayoutInfo returns null until initTree has run.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCommitNode implements GraphItem, RefListProvider, GraphNode3 {
	@Nullable private final Object payload;
	@Nullable private GraphLayoutNode ownerTree;
	@Nullable private List children;

	protected AbstractCommitNode(@Nullable Object payload) {
		this.payload = payload;
	}

	@Nullable public Object getId() {
		return payload;
	}

	@NotNull public Object getKey() {
		// Throws when the payload is null, unlike getId.
		return Assertions.requireNotNull(payload);
	}

	@Override
	@NotNull public final Object getPayload() {
		return getKey();
	}

	@Override
	@NotNull public final GraphLayoutNode getLayoutInfo() {
		return ownerTree;
	}
	
    @Override
    @Nullable
    public final List getEntries(boolean insertIfMissing) {
		// The list is allocated only when the caller asks for it; with insertIfMissing false, the
		// result stays null until some caller does.
		if (children == null && insertIfMissing) {
			children = new ArrayList();
		}
		return children;
	}

	/**
	 * Initializes the layout tree.
	 */
	public final void initTree() {
		ownerTree = new GraphPainter(this, this);
		ownerTree.setGraph(this);
	}
}
