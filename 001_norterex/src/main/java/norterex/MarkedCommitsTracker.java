/*
 * Keeps the set of commits marked in the Log and wires the input that changes it. install attaches
 * one click listener to the graph view for event types 4 and 5. It also registers two shortcut
 * actions on the view's table control. The listener and both actions share the new tracker and the
 * change callback, and install returns the tracker to its caller.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manage the set of currently selected or marked commits in the Log.
 */
public class MarkedCommitsTracker {
	public static MarkedCommitsTracker install(
			@NotNull final CommitGraphController selections,
			@NotNull final CursorRequest callback,
			@NotNull final Runnable onChange
	) {
		final GraphView canvas = selections.getGraphView();
		final MarkedCommitsTracker tracker = new MarkedCommitsTracker();
		final GraphClickListener clickHandler = new GraphClickListener( selections, callback, tracker, onChange, canvas );
		canvas.addListener( 4, clickHandler );
		canvas.addListener( 5, clickHandler );
		final SelectionClearTask clearAction = new SelectionClearTask( canvas, selections, tracker, onChange );
		ShortcutDispatcher.register( clearAction, ControlLayout.of( 0, 16777219 ), canvas.getTableControl() );
		final CollectCommitsTask collectAction = new CollectCommitsTask( canvas, selections, tracker, onChange );
		ShortcutDispatcher.register( collectAction, ControlLayout.of( 0, 16777220 ), canvas.getTableControl() );
		return tracker;
	}

	/**
	 * Package-visible so the listener and actions can edit it directly. Outside callers get only
	 * the read-only view from getPending.
	 */
	final Set pending = new HashSet<>();

	/**
	 * Private, so install is the only way to obtain a tracker.
	 */
	private MarkedCommitsTracker() {
	}

	public Set getPending() {
		return Collections.unmodifiableSet( pending );
	}

	public void clearPending() {
		pending.clear();
	}

	/**
	 * A node qualifies only if it is non-null and selectable and the controller's selection graph
	 * is non-null and non-empty. With no selection, nothing in the view can be marked.
	 */
	static boolean isSelectable( @Nullable final CommitNode node, @NotNull final CommitGraphController selections ) {
		if( node == null ) {
			return false;
		}
		if( !node.isSelectable() ) {
			return false;
		}
		final CommitGraph commitGraph = selections.getSelection();
		return commitGraph != null && !commitGraph.isEmpty();
	}
}
