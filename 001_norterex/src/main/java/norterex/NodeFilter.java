/*
 * Predicate on tracking graph nodes, implemented by flag and boolean combinator filters.
 */
package norterex;

public interface NodeFilter {

	boolean matches(TrackingGraphNode node);

}
