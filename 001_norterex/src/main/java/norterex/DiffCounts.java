/*
 * A GraphPositionCache subtype that adds no members of its own.
 */
package norterex;

public final class DiffCounts extends GraphPositionCache {

}
