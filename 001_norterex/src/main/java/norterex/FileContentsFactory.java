/*
 * Builds a DiffRequest from two texts plus settings given in left and right pairs: editability,
 * writer factories, line separators, line ending types and their defaults.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileContentsFactory {

  /**
   * Each toLeft or toRight argument belongs to its matching side; the window title, writer
   * factories and separators are nullable, while every line ending type is required.
   */
  DiffRequest createFileContents(@NotNull TextComparisonOptions text1,
                                 @NotNull TextComparisonOptions text2,
                                 boolean toLeftEditable,
                                 boolean toRightEditable,
                                 @Nullable String windowTitle,
                                 @Nullable WriterFactory toLeftWriterFactory,
                                 @Nullable WriterFactory toRightWriterFactory,
                                 @Nullable LineSeparator toLeftLineSeparator,
                                 @Nullable LineSeparator toRightLineSeparator,
                                 @NotNull LineEndingType toLeftLineEndingType,
                                 @NotNull LineEndingType toRightLineEndingType,
                                 @NotNull LineEndingType defaultLeftLineEndingType,
                                 @NotNull LineEndingType defaultRightLineEndingType,
                                 boolean isStartPreloading);

}
