/*
 * Mutable pairing of a tracking graph node with an int index.
 */
package norterex;

final class NodeIndex {
    TrackingGraphNode node;
    int index;
}
