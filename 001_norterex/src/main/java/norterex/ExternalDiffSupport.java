/*
 * Declares one operation that runs an external diff over left, right and base files, each with its
 * own text file support. It may return a task or null, and the compare pair may be null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExternalDiffSupport extends TextFileSupportProvider
{
  @Nullable
  EdtTask runExternalDiff(@NotNull TaskContext context, @NotNull String commitish,
                          @NotNull Path leftFile, @NotNull Path rightFile, @NotNull Path baseFile,
                          @NotNull TextFileSupport leftFileSupport, @NotNull TextFileSupport rightFileSupport,
                          @NotNull TextFileSupport baseFileSupport,
                          @Nullable ComparePair comparePair, @NotNull SaveStageHandler taskDescription) throws GitException;
}
