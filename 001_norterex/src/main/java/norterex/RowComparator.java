package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Orders the rows of a table by one column.
 */
@FunctionalInterface
public interface RowComparator<T> {
  /**
   * Compares like a {@link java.util.Comparator}; with descending set, the order is reversed.
   */
  int compare(@NotNull T first, @NotNull T second, boolean descending);
}
