/*
 * Compares files for the diff view and decides which paths are included or excluded.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiffService extends TextFileSupportProvider {
    public boolean isExcludedPath(String path);

    public boolean isIncludedPath(String path);

    /**
     * Takes two required sides and an optional third, and returns a task or null.
     */
    public @Nullable EdtTask compareFiles(
        @NotNull CompareSideInput compareSide1,
        @NotNull CompareSideInput compareSide2,
        @Nullable CompareSideInput compareSide3,
        @NotNull String caption,
        boolean comparingCommitsOrIndices,
        @NotNull ShellScope shellScope);
}
