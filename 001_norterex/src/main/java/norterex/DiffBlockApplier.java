/*
 * Writes diff blocks into two line-indexed targets. It first clears slots with null, then copies
 * each block's left and right lists into place.
 */
package norterex;

import java.util.List;

public class DiffBlockApplier {
    private final List blocks;

    public DiffBlockApplier(final List blocks) {
        this.blocks = blocks;
    }

    public void applyTo(final ListAssigner listAssigner, final ListAssigner listAssigner2, final int n, final int n2) {
        // Clearing first leaves null in every slot that no block covers, for the first n left and
        // n2 right indexes.
        for (int i = 0; i < n; ++i) {
            listAssigner.assign(i, null);
        }
        for (int j = 0; j < n2; ++j) {
            listAssigner2.assign(j, null);
        }
        // Blocks are applied in list order, so a later block overwrites an earlier one where
        // ranges overlap. For example, leftStart 3 with two left lists fills slots 3 and 4.
        for (final DiffBlock diffBlock : (List<DiffBlock>) this.blocks) {
            final List[] leftBlocks = diffBlock.diff.getLeftBlocks();
            for (int k = diffBlock.leftStart; k < diffBlock.leftStart + leftBlocks.length; ++k) {
                listAssigner.assign(k, leftBlocks[k - diffBlock.leftStart]);
            }
            final List[] rightBlocks = diffBlock.diff.getRightBlocks();
            for (int l = diffBlock.rightStart; l < diffBlock.rightStart + rightBlocks.length; ++l) {
                listAssigner2.assign(l, rightBlocks[l - diffBlock.rightStart]);
            }
        }
    }
}
