/*
 * Supplies integer ranks for single nodes and node pairs.
 */
package norterex;

public interface Ranker {
    int rankOf(Object node);

    int rankOfPair(Object node, Object node2);
}
