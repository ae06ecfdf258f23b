/*
 * Wraps a delegate color chain to emphasize the first-parent history of the selected commit.
 * installHighlightRefresh listens for selection changes, finds this renderer in the delegate chain
 * and refreshes the graph when updateSelectedLineage reports a change. The highlighted set that
 * method builds drives paint, getNodeColor and getNodeShape: lines get wider and nodes bigger when
 * the DPI setting allows, and both take the configured color when it parses. commitChanged
 * re-reads the DPI threshold and clears the selection when the graph goes away.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FirstParentHighlightRenderer extends DelegatingRefColors {

	/**
	 * Minimum DPI scaling for the bold style; it is checked against the theme settings on every
	 * commitChanged.
	 */
	private static final IntegerProperty selectionLineStrongDpiProp = new SelectionLineStrongDescriptor();
	private static final @Nullable String colorHex = new SelectionLineColorProp().getValue();

	private static final @Nullable Color highlightColor;
	static {
		// Parse the configured RRGGBB color, if any.
		Color color = null;
		// Example: "ff8000" parses to 0xff8000, giving red 255, green 128 and blue 0. A value that
		// is not hex leaves the color null, and recoloring stays off.
		if (colorHex != null) {
			try {
				int rgb = Integer.parseInt(colorHex, 16);
				color = new Color((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, 0);
			} catch (NumberFormatException ignored) {}
		}
		highlightColor = color;
	}

	private final @NotNull ThemeColorProvider graphSettings;
	private @Nullable CommitNode selectedCommit;
	/**
	 * Holds the selected commit, its first-parent chain and its direct parents; on each change it
	 * is replaced with a new set rather than cleared.
	 */
	private @NotNull Set<CommitNode> highlightedCommits = new HashSet<>();
	/**
	 * Caches the DPI check; it stays false until the first commitChanged.
	 */
	private boolean firstParentBold;

	public FirstParentHighlightRenderer(final @NotNull CommitSelectionListener delegate, final @NotNull ThemeColorProvider graphSettings) {
		super(delegate);
		this.graphSettings = graphSettings;
	}

	@Override
	public void commitChanged(final @Nullable CommitGraph graph) {
		super.commitChanged(graph);
		this.firstParentBold = HeadLineStyler.isDpiAtLeast(selectionLineStrongDpiProp.getValue(), graphSettings);
		if (graph == null) {
			this.selectedCommit = null;
			this.highlightedCommits = new HashSet<>();
		}
	}

	@Override
	public void paint(final GraphEdge edge, final List path, final boolean highlight1, final boolean selectTested, final GraphCanvas canvas) {
		super.paint(edge, path, highlight1, selectTested, canvas);

		// With neither bold lines nor a custom color, there is nothing to add to the delegate's
		// painting.
		if (!firstParentBold && highlightColor == null) {
			return;
		}

		// first tells whether the edge belongs to the highlighted lineage; second is an optional
		// color taken from the delegate.
		final NullablePair<Boolean, Color> ct = resolveHighlight(edge, path, highlight1, selectTested);
		if (!ct.first) {
			return;
		}
		canvas.setAlpha(canvas.getWidth() - 9999 - 1);
		if (firstParentBold) {
			canvas.setWidth(5);
		}
		// A configured color takes precedence over the delegate's color.
		if (highlightColor != null) {
			canvas.setColor(highlightColor);
		} else if (ct.second != null) {
			canvas.setColor(ct.second);
		}
	}

	@Override
	public @NotNull Color getNodeColor(final @NotNull GraphLayoutNode node, final boolean highlighted1, final boolean selectTested) {
		if (highlightColor != null && highlightedCommits.contains((CommitNode)node.getValue())) {
			return highlightColor;
		}
		return super.getNodeColor(node, highlighted1, selectTested);
	}

	@Override
	public @NotNull FontStyle getNodeShape(final @NotNull GraphLayoutNode node) {
		final FontStyle res = super.getNodeShape(node);
		// Only highlighted nodes grow, and only when the bold style is on; a shape that is neither
		// normal nor bold passes through unchanged.
		if (!firstParentBold || !highlightedCommits.contains((CommitNode)node.getValue())) {
			return res;
		}

		if (res == FontStyle.normal) {
			return FontStyle.big;
		} else if (res == FontStyle.bold) {
			return FontStyle.bigBold;
		} else {
			return res;
		}
	}

	public static void installHighlightRefresh(final @NotNull CommitGraphController selections) {
		selections.addListener(() -> {
			final FirstParentHighlightRenderer highlightRenderer = findHighlightRenderer(selections.getSelectionListener());
			// The graph is refreshed only when the selection actually changed.
			if (highlightRenderer != null && highlightRenderer.updateSelectedLineage(selections.getSelectedCommit())) {
				selections.refreshGraph();
			}
		});
	}

	private boolean updateSelectedLineage(final @Nullable CommitNode selectedCommit) {
		// The comparison is by identity, so selecting the same node again keeps the current set
		// and avoids a refresh.
		if (selectedCommit == this.selectedCommit) {
			return false;
		}

		this.selectedCommit = selectedCommit;
		highlightedCommits = new HashSet<>();
		if (this.selectedCommit == null) {
			return true;
		}

		// Follow the first-parent chain, then add the direct parents of the selected commit.
		final List<CommitNode> worklist = new ArrayList<>();
		worklist.add(selectedCommit);
		while (!worklist.isEmpty()) {
			final CommitNode cur = worklist.removeFirst();
			// A commit that is already in the set stops the walk, so shared history is walked only
			// once.
			if (!highlightedCommits.add(cur)) {
				continue;
			}

			final List<CommitNode> parents = cur.getParents();
			if (parents.size() >= 1) {
				worklist.add(parents.getFirst());
			}
		}
		// Example: for a merge M with parents A and then B, the set holds M, A and A's
		// first-parent ancestors, plus B but none of B's ancestors.
		highlightedCommits.addAll(selectedCommit.getParents());
		return true;
	}

	private @NotNull NullablePair<Boolean, Color> resolveHighlight(final @NotNull GraphEdge edge, final @NotNull List path, final boolean highlight1, final boolean selectTested) {
		// An edge counts only when the commit at its to-side is highlighted and some node on its
		// path is highlighted too.
		final boolean fromHighlighted = highlightedCommits.contains(edge.getToValue());
		for (final Object element : path) {
			final GraphLayoutNode node = (GraphLayoutNode)element;
			final CommitNode commitNode = (CommitNode)node.getValue();
			if (highlightedCommits.contains(commitNode) && fromHighlighted) {
				// An edge that starts at the highlighted node gets no color of its own, so second
				// stays null.
				if (edge.getFrom() == node) {
					return new NullablePair<>(true, null);
				}
				Color nodeColor = getNodeColor(node, false, true);
				// Otherwise the color is the one the delegate would paint for this node's own edge
				// to the same target, captured with a ColorOnlyLineStyle. If there is no such
				// edge, the node color is used.
				for (final GraphEdge nodeEdge : (Set<GraphEdge>)node.getActiveView()) {
					if (nodeEdge.getFrom() == node && nodeEdge.getTo() == edge.getTo()) {
						final ColorOnlyLineStyle linePainter = new ColorOnlyLineStyle();
						super.paint(nodeEdge, Collections.singletonList(node), highlight1, selectTested, linePainter);
						if (linePainter.color != null) {
							nodeColor = linePainter.color;
						}
					}
				}
				return new NullablePair<>(true, nodeColor);
			}
		}
		return new NullablePair<>(false, null);
	}

	static @Nullable FirstParentHighlightRenderer findHighlightRenderer(CommitSelectionListener current) {
		// Follows getDelegate through the chain and returns null as soon as an element is not a
		// DelegatingRefColors.
		while (!(current instanceof FirstParentHighlightRenderer)) {
			if (!(current instanceof DelegatingRefColors)) {
				return null;
			}
			current = ((DelegatingRefColors)current).getDelegate();
		}
		return (FirstParentHighlightRenderer)current;
	}
}
