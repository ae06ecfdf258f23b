/*
 * Strategy that derives contextual diff ranges from a merged result and ranges.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ContentsInitializer {
   @NotNull
   ContextualDiffRanges initialize(@NotNull MergedLineDiffResult result, @NotNull ContextualDiffRanges ranges);
}
