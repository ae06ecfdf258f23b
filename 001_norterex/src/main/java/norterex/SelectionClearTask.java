/*
 * Shortcut action that unmarks the children of the graph view's anchor node. It does nothing if
 * the anchor cannot be marked or has selectable nodes of its own. Otherwise it removes the
 * expanded child nodes from the pending set and runs the change callback.
 */
package norterex;

class SelectionClearTask extends Action {

	final GraphView canvas;
	final CommitGraphController graph;
	final MarkedCommitsTracker tracker;
	final Runnable onChange;

	SelectionClearTask( final GraphView gc, final CommitGraphController g, final MarkedCommitsTracker t, final Runnable r ) {
		canvas = gc;
		graph = g;
		tracker = t;
		onChange = r;
	}

	@Override
	protected void execute() {
		final CommitNode node = (CommitNode)this.canvas.getAnchor();
		if( !MarkedCommitsTracker.isSelectable( node, this.graph ) ) {
			return;
		}
		if( node.getSelectableNodes() != null ) {
			return;
		}
		tracker.pending.removeAll( CommitNode.expandNodes( node.getChildIds() ) );
		onChange.run();
	}
}
