/*
 * Receives both sides' result flags and block appliers when a BlockMerger finishes.
 */
package norterex;

import java.util.List;

public interface MergeCallback {
   void onMergeComplete(List<ChangeFlagNode> changesA, List<ChangeFlagNode> changesB, DiffBlockApplier applierA, DiffBlockApplier applierB, BlockMerger task);
}
