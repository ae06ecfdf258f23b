/*
 * MergeSidesInfo that also carries the mixed line-ending message built by mergeFiles.
 * ConflictSolverWindow.update checks for this type and shows the message as a warning.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class MixedLineEndingsDiff
extends MergeSidesInfo{

    private final String message;

    protected MixedLineEndingsDiff(
            @Nullable List<String> baseSet,
            @Nullable List<String> localSet,
            @Nullable List<String> leftSet,
            boolean isAutoMergeAllowed,
            boolean result,
            boolean isAutoResolution,
            @Nullable String bestAncestor,
            @Nullable String currentGoal,
            @Nullable String originalKey,
            String message ){
        super(
            baseSet,
            localSet,
            leftSet,
            isAutoMergeAllowed,
            result,
            isAutoResolution,
            bestAncestor,
            currentGoal,
            originalKey);
        this.message=message;
    }

    /**
     * Returns the text fixed at construction, which mergeFiles leaves empty when nothing is mixed.
     */
    protected String getMessage(){
        return message;
    }
}
