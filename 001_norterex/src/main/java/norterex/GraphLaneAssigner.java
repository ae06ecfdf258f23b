package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Colors are kept per edge in its EdgeLabel; nodes are processed in list order, so a node's
 * outgoing edges get colors before later nodes read them through findParentColor.
 */
public class GraphLaneAssigner {
	private final LayoutContext repository;
	private final Comparator comparator;

	/**
	 * The constructor.
	 * @param repository The graph
	 */
	public GraphLaneAssigner(final LayoutContext repository) {
		this.repository = repository;
		comparator = new EdgeComparator(repository);
	}

	/**
	 * Assigns a color to the active edges of the given nodes.
	 */
	public void assignColors(final List nodes) {
		// Reset colors
		for (final Object aNode : nodes) {
			// All active edges are cleared before any node is colored, so no color left over from
			// an earlier run counts as reserved.
			for (final GraphEdge edge : (Iterable<GraphEdge>) ((VertexHolder) aNode).getLayoutInfo().getActive()) {
				edge.getLabel().setValue(null);
			}
		}

		// Assign colors
		for (final VertexHolder node : (List<VertexHolder>) nodes) {
			assignNodeColors(node.getLayoutInfo());
		}
	}

	private void assignNodeColors(@NotNull final LayoutInfo node) {
		// Order by ranking, start row and parent order
		final List pendingEdges = new ArrayList();
		for (final GraphEdge edge : (List<GraphEdge>) sortEdges(node.getActive())) {
			// Edges whose label is overridden take their color from the overrider, so this node
			// must neither reserve nor reassign them.
			if ((edge.getLane() != null) && edge.getLabel().isOverridden()) {
				// The edge is overridden and already has a color
				Assertions.assertTrue(edge.getLabel().resolveValue() != null);
				continue;
			}

			final Integer minRow = edge.getMinY();
			final Integer maxRow = edge.getMaxY();
			// An edge whose row range covers this node's start row was colored at an earlier node;
			// a null max counts as open-ended.
			if ((minRow != null) && (minRow.intValue() <= node.getStartRow()) &&
				((maxRow == null) || (maxRow.intValue() >= node.getStartRow()))) {
				// The edge spans this node's row and already has a color
				Assertions.assertTrue(edge.getLabel().resolveValue() != null);
				continue;
			}
			pendingEdges.add(edge);
		}

		// Reserve colors of all edges that already have one set
		final Set reservedColors = new HashSet();
		for (final GraphEdge edge : (List<GraphEdge>) pendingEdges) {
			// Colors of edges ending here stay out of the reserved set, so the first-parent edge
			// may reuse one through findParentColor.
			if (edge.getTo() == node) {
				// Colors of edges ending at this node stay free so an outgoing edge can take them over
				continue;
			}
			final Integer color = (Integer) edge.getLabel().resolveValue();
			if (color != null) {
				reservedColors.add(color);
			}
		}

		// Assign new colors to edges that needs it
		for (final GraphEdge edge : (List<GraphEdge>) pendingEdges) {
			// Only edges leaving this node are colored here; every other pending edge must already
			// carry a color.
			if (edge.getFrom() != node) {
				Assertions.requireNotNull(edge.getLabel().resolveValue());
				continue;
			}

			if (isFirstOnBranch(node, edge.getTo())) {
				// Edge to the first parent: continue with the color of an incoming edge
				Integer color = findParentColor(node, pendingEdges);
				if (color == null) {
					// No incoming edge has a color
					color = nextFreeColor(reservedColors);
				}
				edge.getLabel().setValue(color);
				// The color is reserved explicitly because a color taken from findParentColor was
				// not reserved yet.
				reservedColors.add(color);
			} else {
				// Pick a new color for all other outgoing edges
				edge.getLabel().setValue(Integer.valueOf(nextFreeColor(reservedColors)));
			}
		}
		// Every pending edge must now resolve to a color, whether its own or its overrider's.
		for (final GraphEdge edge : (List<GraphEdge>) pendingEdges) {
			Assertions.requireNotNull(edge.getLabel().resolveValue());
		}
	}

	/**
	 * Returns the smallest non-negative color not in the set and reserves it there. With {0, 1, 3}
	 * reserved the result is 2 and the set becomes {0, 1, 2, 3}.
	 */
	private int nextFreeColor(final Set reservedColors) {
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			if (!reservedColors.contains(i)) {
				reservedColors.add(i);
				return i;
			}
		}
		throw new BugException();
	}

	/**
	 * Find the color of an edge ending at the given node.
	 * If no such edge has a color, returns null.
	 * @return the found color or <code>null</code>
	 */
	@Nullable
	private Integer findParentColor(@NotNull final LayoutInfo node, @NotNull final List pendingEdges) {
		// The edges are sorted so the result does not depend on set iteration order.
		final Set coloredEdges = new HashSet();
		for (final GraphEdge edge : (List<GraphEdge>) pendingEdges) {
			// Keep only colored edges pointing to the current node
			if ((edge.getLabel().resolveValue() == null) || (edge.getTo() != node)) {
				continue;
			}
			coloredEdges.add(edge);
		}
		if (coloredEdges.isEmpty()) {
			// No incoming edge has a color
			return null;
		}

		// Take the color of the first incoming edge in sort order
		return (Integer) ((GraphEdge) sortEdges(coloredEdges).getFirst()).getLabel().resolveValue();
	}

	private boolean isFirstOnBranch(@NotNull final LayoutInfo from, @NotNull final LayoutInfo to) {
		final List<Object> commits = repository.parentsOf(from.getValue());
		if (commits.isEmpty()) {
			// The commit has no parents
			return false;
		}
		// The values are compared by reference, so the target vertex must hold the same object
		// that parentsOf returns.
		return to.getValue() == commits.get(0);
	}

	private List sortEdges(final Set edges) {
		return CollectionUtils.sortedCopy(edges, comparator);
	}
}
