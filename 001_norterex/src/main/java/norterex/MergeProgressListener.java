/*
 * Callback for a blame build that keeps a ref graph in step with the build phases. Every call
 * composes the builder with the current graph. At mainFinished the graph is rebuilt from the node
 * cache, commit id, map and session. At mergesFinished each node key is checked for a position in
 * the builder before one more compose.
 */
package norterex;

import java.util.Iterator;
import java.util.Map;

class MergeProgressListener implements TaskCallback {
  /**
   * Starts empty, so calls made before mainFinished compose against a graph with no nodes.
   */
  private RefGraph graph = RefGraph.empty();
  final ComposeService composer;
  final NodeCache nodeCache;
  final Sha1Digest commitId;
  final FileSession session;

  MergeProgressListener(ComposeService composer, NodeCache nodeCache, Sha1Digest commitId, FileSession session) {
    this.composer = composer;
    this.nodeCache = nodeCache;
    this.commitId = commitId;
    this.session = session;
  }

  @Override
  public void run(BlameBuilder builder, BuildPhase phase, int current, int total, Map map) throws CancelledException4, GitException {
    this.composer.compose(builder, this.graph, current, total);
    if (phase == BuildPhase.mainFinished) {
      this.graph = this.composer.compose(this.nodeCache, this.commitId, map, builder, current, total, this.session);
    }

    if (phase == BuildPhase.mergesFinished) {
      Iterator iterator = this.graph.values().iterator();

      while (iterator.hasNext()) {
        RefGraphNode node = (RefGraphNode) iterator.next();

        // Each node key must resolve to a builder position before the final compose uses the
        // graph.
        Assertions.requireNotNull(builder.requirePosition(node.getNodeKey()));
      }

      this.composer.compose(builder, this.graph, current, total);
    }
  }

  /**
   * Progress messages are ignored.
   */
  @Override
  public void onMessage(String s) {
  }
}
