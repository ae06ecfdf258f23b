/*
 * Turns mouse events on the graph view into cursor and marking changes for the node under the
 * pointer. If nothing markable is there, the cursor request is switched off. Event type 5 switches
 * it on. Event type 4 adds the node's selectable nodes to the tracker's pending set, or removes
 * its expanded children when it has none, and then runs the change callback.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

class GraphClickListener implements Listener {

	final CommitGraphController graph;
	final CursorRequest callback;
	final MarkedCommitsTracker tracker;
	final Runnable onChange;
	final GraphView canvas;

	GraphClickListener( final CommitGraphController graph, final CursorRequest callback, final MarkedCommitsTracker tracker,
						final Runnable onChange, final GraphView canvas ) {
		this.graph = graph;
		this.callback = callback;
		this.tracker = tracker;
		this.onChange = onChange;
		this.canvas = canvas;
	}

	@Override
	public void handleEvent( final Event event ) {
		final CommitNode node = findNodeAt( new Point( event.x, event.y ) );
		if( !MarkedCommitsTracker.isSelectable( node, graph ) ) {
			callback.setActive( false );
			return;
		}
		if( event.type == 5 ) {
			callback.setActive( true );
		}
		if( event.type == 4 ) {
			final List discs = node.getSelectableNodes();
			if( discs != null ) {
				tracker.pending.addAll( discs );
			} else {
				tracker.pending.removeAll( CommitNode.expandNodes( node.getChildIds() ) );
			}
			onChange.run();
		}
	}

	private @Nullable CommitNode findNodeAt( final Point p ) {
		final CacheKey key = canvas.getItemAt( p.x, p.y );
		if( key == null ) {
			return null;
		} else {
			final CommitNode node = (CommitNode)key.first;
			// The cached item counts only while the node still sits at the position stored with
			// it; otherwise no node is reported.
			return Assertions.requireNotNull( node ).getPosition() == Assertions.requireNotNull( (Integer) key.second ).intValue() ? node : null;
		}
	}
}
