package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Rows grouped into items: each item covers a run of rows, and items follow one another.
 */
public interface RowItemModel {
    boolean hasItems();

    @Nullable
    Object getItemAt(int line);

    @Nullable
    Object getNextItem(Object item);

    @Nullable
    Integer getItemEndRow(Object item);

    @Nullable
    Integer getItemStartRow(Object item);
}
