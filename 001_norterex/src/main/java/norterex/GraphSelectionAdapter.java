/*
 * Adapts drag-and-drop requests on the commit graph list to a ref filter listener. Each request
 * resolves the row at insertAfterIdx to a commit node, collects the nodes behind the dragged row
 * when a dragged index is given, and hands both lists to the listener. The two can-methods only
 * ask the listener whether it accepts the move. The insert and drop methods apply it through
 * filterChanged.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphSelectionAdapter implements ListDropSink {
	final RefFilterListener selectionHandler;

	final CommitGraphController graph;

	GraphSelectionAdapter(CommitGraphController graph, RefFilterListener selectionHandler) {
		this.graph = graph;
		this.selectionHandler = selectionHandler;
	}

	@Override
	public boolean canInsertAt(@NotNull List dragged, int insertAfterIdx) {
		return doInsert(dragged, insertAfterIdx, null, true);
	}

	@Override
	public boolean canDropAt(@NotNull List dragged, int insertAfterIdx, int draggedIdx) {
		return doInsert(dragged, insertAfterIdx, draggedIdx, false);
	}

	@Override
	public void insertAt(@NotNull List dragged, int insertAfterIdx) {
		applyInsert(dragged, insertAfterIdx, null, true);
	}

	@Override
	public void dropAt(@NotNull List dragged, int insertAfterIdx, int draggedIdx) {
		applyInsert(dragged, insertAfterIdx, draggedIdx, false);
	}

	/**
	 * Maps each item that the target node's layout info builds for the given index to its data;
	 * the dragged index is read through the target's layout info.
	 */
	private List collectNodes(int nodeIdx, CommitNode targetNode) {
		List draggedNodes = new ArrayList();
		for (GraphRowItem draggedNode: (List<GraphRowItem>)(List)targetNode.getLayoutInfo().buildItems(nodeIdx)) {
			draggedNodes.add(draggedNode.getData());
		}
		return draggedNodes;
	}

	private boolean doInsert(@NotNull List dragged, int insertAfterIdx, @Nullable Integer draggedIdx, boolean insert) {
		CommitNode targetNode = (CommitNode)graph.graphView.getItem(insertAfterIdx);
		// No commit at that index means the request is refused.
		if (targetNode == null) {
			return false;
		}
		// Plain inserts carry no dragged index, so the listener gets an empty node list.
		List draggedNodes = draggedIdx != null
				? collectNodes(draggedIdx, targetNode)
				: Collections.emptyList();
		return selectionHandler.accepts(dragged, draggedNodes, targetNode, insert);
	}

	private void applyInsert(@NotNull List dragged, int insertAfterIdx, @Nullable Integer draggedIdx, boolean insert) {
		CommitNode targetNode = (CommitNode)graph.graphView.getItem(insertAfterIdx);
		if (targetNode == null) {
			return;
		}
		List draggedNodes = draggedIdx != null
				? collectNodes(draggedIdx, targetNode)
				: Collections.emptyList();
		selectionHandler.filterChanged(dragged, draggedNodes, targetNode, insert);
	}
}
