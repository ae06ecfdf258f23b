/*
 * Gives commit-graph layout a minimum column per commit from ranks of refs selected in the view.
 * Rank 1 goes to refs in any suggestion, 2 to excluded refs that are also current, and 3 to other
 * current refs. Because putIfAbsent runs in that order, the lowest rank wins. No maximum column is
 * ever given, and isFixed defers to LogGraphBuilder.isHidden using a flag read once at
 * construction.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NodeRanker implements ConnectorHints<CommitNode> {

	@NotNull
	private final Map<CommitRef3, Integer> ranks;

	public static ConnectorHints create(@NotNull RefSnapshot guard, @NotNull GitFlowState graph, @NotNull ViewFilter selection) {
		Set<CommitRef3> selected = selection.third();
		Map<CommitRef3, Integer> map = new HashMap<>();

		for (CommitRelation suggestion : graph.getSuggestions()) {
			for (CommitRef3 ref : (Set<CommitRef3>) suggestion.getAllCommits()) {
				if (selected.contains(ref)) {
					// A selected ref that is both in a suggestion and current keeps rank 1, since
					// the later passes do not overwrite it.
					map.putIfAbsent(ref, 1);
				}
			}
		}

		Set<CommitRef3> current = guard.getCurrentItems();

		for (CommitRef3 ref : graph.getExcludedRefs()) {
			if (selected.contains(ref) && current.contains(ref)) {
				map.putIfAbsent(ref, 2);
			}
		}

		for (CommitRef3 ref : current) {
			if (selected.contains(ref)) {
				map.putIfAbsent(ref, 3);
			}
		}

		return new NodeRanker(map);
	}

	private final boolean visibility;

	private NodeRanker(@NotNull Map<CommitRef3, Integer> map) {
		this.ranks = map;
		// The property is read once here, so a ranker keeps the value it was built with.
		this.visibility = LogGraphBuilder.preserveParentOrderProp.getValueSynchronized();
	}

	@Override
	@Nullable
	public Integer getMinColumn(CommitNode commit) {
		List<BranchRow> list = commit.getBranchRows();
		if (list.isEmpty()) {
			return null;
		} else {
			int i = Integer.MAX_VALUE;

			for (BranchRow item : list) {
				Integer integer = ranks.get(item.getRef());
				if (integer != null) {
					i = Math.min(i, integer.intValue());
				}
			}

			// MAX_VALUE marks that no row's ref had a rank; rows ranked 3 and 1 give 1, while
			// unranked rows give null.
			return i != Integer.MAX_VALUE ? Integer.valueOf(i) : null;
		}
	}

	@Override
	@Nullable
	public Integer getMaxColumn(CommitNode commit) {
		return null;
	}

	@Override
	public boolean isFixed(CommitNode commit) {
		return LogGraphBuilder.isHidden(commit, visibility);
	}
}
