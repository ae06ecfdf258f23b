/*
 * A selection panel for the working-tree branches view that queues local items through the path
 * routing provider, using the frame's current scoped repository and main action registry.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WorkTreeSelectionHandler extends AbstractSelectionPanel {

	final PathRoutingProvider actions;
	final WorkTreeFrame frame;

	WorkTreeSelectionHandler(WorkTreeFrame frame, boolean selectRevision, BranchNode3 node, ToolRegistry tools, ActionContext3 handler, ContentMerger observer, PathRoutingProvider actions) {
		super(selectRevision, node, tools, handler, observer);
		this.frame = frame;
		this.actions = actions;
	}

	@Override
	protected void addLocalItems(@Nullable List items, @NotNull TreeNavigator navigator) {
		// Nothing is queued when items is null or no scoped repository is selected; branchNode is
		// read only for non-null items.
		ScopedRepo scopedRepo = items != null ? frame.branchNode.getScopedRepo() : null;
		if (items == null || scopedRepo == null) {
			return;
		}

		actions.queueOperation(SourceSelection.fromProvider(scopedRepo), items, navigator, frame.actionBindings.getMainRegistry());
	}
}
