package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiffService extends TextFileSupportProvider {
    public boolean isExcludedPath(String path);

    public boolean isIncludedPath(String path);

    /**
     * The third side is optional; a null result means no task was created.
     */
    public @Nullable EdtTask compareFiles(
        @NotNull CompareSide2 compareSide1,
        @NotNull CompareSide2 compareSide2,
        @Nullable CompareSide2 compareSide3,
        @NotNull String caption,
        boolean comparingCommitsOrIndices,
        @NotNull ShellScope shellScope);
}
