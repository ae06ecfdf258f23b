package norterex;

/**
 * Pairs a graph node with an integer position.
 */
final class NodeIndex {
    GraphNode2 node;
    int index;
}
