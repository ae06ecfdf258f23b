package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adjusts the layout of newly computed contents, for example to keep lines expanded that were
 * expanded before.
 */
@FunctionalInterface
public interface LayoutInitializer {
    @NotNull
    ContextualDiffRanges initialize(@NotNull MergedLineDiffResult diff, @NotNull ContextualDiffRanges layout);
}
