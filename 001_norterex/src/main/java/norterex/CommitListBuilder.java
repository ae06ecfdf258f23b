/*
 * Lays out the given vertices and returns them in placed order. The adapter hides all but the
 * first child of each collapsed node, the layouter fills the timeline, and the timeline's placed
 * vertices are copied into a new list.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class CommitListBuilder {
  public static List build(List vertices, ConnectorHints nodeRank,
      GraphLayoutSettings layoutSettings, Set collapsedNodes, @Nullable GraphDebugDumper dumper)
  {
    final CollapseAwareAdapter graph = new CollapseAwareAdapter(collapsedNodes);
    final GraphLayouter layouter = new GraphLayouter(graph, layoutSettings, nodeRank, dumper);
    final Timeline timeline = new Timeline(graph);

    timeline.reset(new ArrayList(vertices));
    layouter.layout(timeline);

    return new ArrayList(timeline.getPlaced());
  }
}
