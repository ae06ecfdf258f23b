package norterex;

import java.util.BitSet;

import org.jetbrains.annotations.NotNull;

/** Stores and retrieves one bit for each CommitNode instance. */
public class NodeBitSet {
    /**
     * Index of the first node of the source; all positions are relative to it.
     */
    private final int base;
    private final BitSet[] bits;

    public NodeBitSet(@NotNull final NodeIndexRange source) {
        // Bits are kept in chunks of 1000 nodes, allocated on first use.
        final int base = source.getFirstIndex();
        final int size = source.getLastIndex() - base + 1;
        this.base = base;
        // One chunk per 1000 nodes, plus one spare; e.g. 2500 nodes need 3 chunks and get 3.
        bits = new BitSet[size / 1000 + 1];
    }

    public boolean contains(@NotNull final CommitNode3 node) {
        // Nodes outside the source range produce an out-of-range chunk position and throw.
        final int n = node.getIndex() - base;
        final int chunkPos = n / 1000;
        final int chunkOffset = n % 1000;
        final BitSet chunk = bits[chunkPos];

        return chunk != null && chunk.get(chunkOffset);
    }

    public void add(@NotNull final CommitNode3 node) {
        setBit(node, true);
    }

    /**
     * Setting true allocates the chunk on demand; chunks are never freed.
     */
    private void setBit(@NotNull final CommitNode3 node, boolean value) {
        final int n = node.getIndex() - base;
        final int chunkPos = n / 1000;
        final int chunkOffset = n % 1000;
        BitSet chunk = bits[chunkPos];

        if (chunk == null) {
            // Clearing a bit in a missing chunk needs no chunk.
            if (!value) {
                return;
            }

            chunk = new BitSet();
            bits[chunkPos] = chunk;
        }
        chunk.set(chunkOffset, value);
    }
}
