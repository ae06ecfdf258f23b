/*
 * Immutable sort criterion pairing a column name with a direction; toString renders it as the name
 * followed by "descending" or "ascending".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Sort criterion
 */
public final class SortSpec
{
    private final String columnName;
    private final boolean descending;

    public SortSpec( @NotNull String columnName, boolean descending )
    {
        this.columnName = columnName;
        this.descending = descending;
    }

    @Override
    public String toString()
    {
        return columnName + " " + (descending ? "descending" : "ascending");
    }

    public String getColumnName()
    {
        return columnName;
    }

    public boolean isDescending()
    {
        return descending;
    }
}
