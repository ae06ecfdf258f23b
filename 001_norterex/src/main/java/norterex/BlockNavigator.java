/*
 * Adds no members to GraphPositionCache; ConflictRowColorizer uses it to find neighbouring blocks.
 */
package norterex;

public final class BlockNavigator extends GraphPositionCache {
}
