/*
 * Immutable link in a parent-linked chain: each node holds an offset, a depth and an integer
 * object type, and a null parent ends the chain.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ChainNode {
    public final ChainNode parent;

    public final long offset;
    public final int depth;
    public final int objectType;

    ChainNode(@Nullable ChainNode parent, long offset, int depth, int objectType) {
        this.parent = parent;
        this.offset = offset;
        this.depth = depth;
        this.objectType = objectType;
    }
}
