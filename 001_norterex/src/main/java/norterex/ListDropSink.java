package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ListDropSink {
  boolean canInsertAt(@NotNull List<?> contents, int index);

  // insertIndex is from 0 to the row count, inclusive
  void insertAt(@NotNull List<?> contents, int insertIndex);

  boolean canDropAt(@NotNull List<?> contents, int dropIndex, int mouseX);

  // dropIndex is from 0 to the row count - 1, inclusive
  void dropAt(@NotNull List<?> contents, int dropIndex, int mouseX);
}
