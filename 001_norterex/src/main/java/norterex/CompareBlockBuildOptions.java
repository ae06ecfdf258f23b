/*
 * Immutable pair of flags that controls how change blocks are built.
 * LineCompareOptions.sameOptions compares the values of the two getters rather than object
 * identity.
 */
package norterex;

public class CompareBlockBuildOptions {

    private final boolean splitLeadingAndTrailingAdditionsAndRemovals;
    private final boolean coalesceNearbyChangeBlocks;

    public CompareBlockBuildOptions(boolean splitLeadingAndTrailingAdditionsAndRemovals, boolean coalesceNearbyChangeBlocks) {
        this.splitLeadingAndTrailingAdditionsAndRemovals = splitLeadingAndTrailingAdditionsAndRemovals;
        this.coalesceNearbyChangeBlocks = coalesceNearbyChangeBlocks;
    }

    @Override
    public String toString() {
        // Produces name=value pairs joined by a semicolon; LineCompareOptions.toString embeds this
        // text inside parentheses.
        return "splitLeadingAndTrailingAdditionsAndRemovals=" + this.splitLeadingAndTrailingAdditionsAndRemovals + ";coalesceNearbyChangeBlocks=" + this.coalesceNearbyChangeBlocks;
    }

    public boolean getSplitLeadingAndTrailingAdditionsAndRemovals() {
        return this.splitLeadingAndTrailingAdditionsAndRemovals;
    }

    public boolean getCoalesceNearbyChangeBlocks() {
        return this.coalesceNearbyChangeBlocks;
    }
}
