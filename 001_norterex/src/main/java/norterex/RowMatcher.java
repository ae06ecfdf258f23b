/*
 * Tests whether a graph row matches a search predicate built from the typed query.
 */
package norterex;

import java.util.function.Predicate;

@FunctionalInterface
public interface RowMatcher {
	boolean matches(GraphItem item, Predicate<String> query);
}
