/*
 * Draws a commit graph so that the commits reachable from the selected head are shown as selected,
 * or, in the other mode, the commits not reachable from it. install sets the selected commit on
 * the presenter and makes a new scheme, wrapped in highlighters, the model's style.
 * onSelectionChanged rebuilds the selectedIds set from the graph, and isSelectedNode and
 * isSelectedEdge read that set. No node or edge is ever reported as highlighted, only as selected.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitReachabilityColorScheme extends AbstractGraphColorScheme {

	/**
	 * Commit ids reported as selected. The set is cleared and refilled on every selection change,
	 * and isSelectedNode looks nodes up in it.
	 */
	private final Set selectedIds = new HashSet();
	/**
	 * True keeps the reachable commits and false keeps the unreachable ones. The value is fixed
	 * for the life of the scheme.
	 */
	private final boolean includeMatches;

	public static void install(@NotNull LogChooserPresenter panel, @Nullable Sha1Digest id, @NotNull ThemeColorProvider colorProvider, boolean addMatching) {
		if (panel == null) {
			throwNullArgument(0);
		}
		if (colorProvider == null) {
			throwNullArgument(1);
		}
		RefLogPanelModel model = panel.getLogPanel();

		panel.setSelectedCommit(id);
		model.setStyle(GraphController.wrapWithHighlighters(new CommitReachabilityColorScheme(model, colorProvider, addMatching), false, colorProvider));
	}

	private CommitReachabilityColorScheme(RefLogPanelModel model, ThemeColorProvider colorProvider, boolean addMatching) {
		super(model.getInitialStyle(), colorProvider);

		includeMatches = addMatching;
	}

	@Override
	protected void onSelectionChanged(@NotNull CommitGraph model) {
		if (model == null) {
			throwNullArgument(2);
		}
		Sha1Digest id = model.getHead() != null ? model.getHead().getCommitId() : null;
		// With no head commit the set is only emptied, so nothing is drawn as selected.
		if (id == null) {
			selectedIds.clear();
			return;
		}
		selectedIds.clear();
		// Reachability is computed from one start point, the head commit.
		Set ids = Collections.singleton(id);
		ReachableCommits reachables = ReachableCommits.collectReachable(ids, model, false);
		if (includeMatches) {
			collectIncluded(model, reachables);
		} else {
			collectExcluded(model, reachables);
		}
	}

	@Override
	protected boolean isHighlightedEdge(GraphLayoutNode node1, GraphLayoutNode node2) {
		return false;
	}

	@Override
	protected boolean isSelectedEdge(GraphLayoutNode node1, GraphLayoutNode node2) {
		// An edge is selected only when both of its ends are selected. For example, an edge from a
		// reachable commit to an unreachable one stays plain.
		return (isSelectedNode(node1)) && (isSelectedNode(node2));
	}

	@Override
	protected boolean isHighlightedNode(GraphLayoutNode node) {
		return false;
	}

	@Override
	protected boolean isSelectedNode(GraphLayoutNode node) {
		// A layout node counts as selected when the id of the commit node that owns it is in
		// selectedIds.
		Sha1Digest branchId = getBranchId(node);
		return selectedIds.contains(branchId);
	}

	private void collectIncluded(CommitGraph model, ReachableCommits reachables) {
		List nodes = model.getNodes();
		for (Iterator i = nodes.iterator(); i.hasNext(); ) {
			CommitNode node = (CommitNode) i.next();
			if (reachables.contains(node)) {
				selectedIds.add(node.getCommitId());
			}
		}
	}

	private void collectExcluded(CommitGraph model, ReachableCommits reachables) {
		List nodes = model.getNodes();
		for (Iterator i = nodes.iterator(); i.hasNext(); ) {
			CommitNode node = (CommitNode) i.next();
			// Nodes without an id are skipped, so they never enter the set in this mode.
			// collectIncluded makes no such check.
			if (node.getId() != null) {
				if (!reachables.contains(node)) {
					selectedIds.add(node.getCommitId());
				}
			}
		}
	}

	@Nullable
	private static Sha1Digest getBranchId(GraphLayoutNode node) {
		// The cast assumes each layout node's graph object is an AbstractCommitNode. Any other
		// type throws ClassCastException.
		AbstractCommitNode abstractCommitNode = (AbstractCommitNode) node.getGraph();
		return (Sha1Digest) abstractCommitNode.getId();
	}

	private static void throwNullArgument(int index) {
		Object[] params = new Object[1];
		switch (index) {
			case 1:
				params[0] = "2";
				break;
			default:
				params[0] = "0";
		}
		String msg = String.format("Argument %s for @NotNull parameter must not be null", params);
		throw new IllegalArgumentException(msg);
	}
}
