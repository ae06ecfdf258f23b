/*
 * Turns per-row commit data into grid colors: rows are fetched from a RowModel, subclasses pick
 * node and highlight colors, and highlighted cells get a darker variant of their cell color that
 * is created once per source color and then cached. getCachedValue empties that cache and asks the
 * subclass to reset its own colors, so the next lookups rebuild everything.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ColorAnnotatorBase extends ColorSchemeBase {

    /**
     * Raw map from a cell color to its darkened Color; it is filled lazily by getCachedDarker and
     * emptied only by getCachedValue.
     */
    private final Map colorCache = new HashMap();

    @Nullable
    protected abstract Color getNodeColor(GraphRow row);
    @Nullable
    protected abstract Color getHighlightColor(GraphRow row);
    @Nullable
    protected abstract Color getMergeColor(@NotNull GraphRow row);
    protected abstract boolean isHighlighted(GraphRow row, boolean selected);
    protected abstract void resetColors();

    protected ColorAnnotatorBase(@NotNull CompareColorScheme colorScheme) {
        super(colorScheme);
    }

    @Override
    public final void getCachedValue() {
        colorCache.clear();
        resetColors();
    }

    @Nullable
    public final GraphRow getGraphRow(final int row, final RowModel rowModel) {
        return null;
    }

    @Override
    @Nullable
    public final Color getRowBackground(final int row, final RowModel rowModel) {
        // A row the model returns as null gets no background; otherwise the subclass highlight
        // color decides, and that color may itself be null.
        final GraphRow graphRow = (GraphRow) rowModel.getRow(row);
        if (graphRow == null) {
            return null;
        }

        return getHighlightColor(graphRow);
    }

    @Override
    @Nullable
    public final Color getCellColor(final int col, final RowModel rowModel, final boolean isHot, final boolean isSelected, final boolean allowHighlighted) {
        // A selected, highlight-allowed cell in a dark theme takes the scheme's grid color and
        // skips the row lookup.
        if (isSelected && allowHighlighted && colors.isDarkTheme()) {
            return colors.getGridColor();
        }

        final GraphRow graphRow = (GraphRow) rowModel.getRow(col);
        if (graphRow == null) {
            return null;
        }

        // The subclass node color wins; rows without one fall back to the scheme's shadow color.
        final Color result = getNodeColor(graphRow);
        if (result != null) {
            return result;
        }

        return colors.getShadowColor();
    }

    @Override
    @Nullable
    public final Color getSelectionColor(final int row, final RowModel rowModel, final boolean rowSelected) {
        final GraphRow graphRow = (GraphRow) rowModel.getRow(row);
        // Selection and text colors both start from the cell color computed with highlighting
        // disallowed, so the dark-theme grid shortcut never applies here.
        final Color cellColor = getCellColor(row, rowModel, false, rowSelected, false);
        if (cellColor != null && graphRow != null && isHighlighted(graphRow, rowSelected)) {
            return getCachedDarker(cellColor);
        }

        return null;
    }

    @Override
    @Nullable
    public final Color getTextColor(final int row, final RowModel rowModel, final boolean rowSelected) {
        final GraphRow graphRow = (GraphRow) rowModel.getRow(row);
        final Color cellColor = getCellColor(row, rowModel, false, rowSelected, false);
        if (cellColor != null && graphRow != null && isHighlighted(graphRow, rowSelected)) {
            return getCachedDarker(cellColor);
        }

        return null;
    }

    /**
     * Keyed by the cell color: the first request darkens and stores the result, and later requests
     * return that same instance.
     */
    private Color getCachedDarker(final Color value) {
        final Color cached = (Color) colorCache.get(value);
        if (cached != null) {
            return cached;
        }

        final Color created = darken(value);
        colorCache.put(value, created);
        return created;
    }

    private static Color darken(final Color value) {
        // Each channel is scaled by 0.9 and truncated, so red 255 becomes 229 (from 229.5) and
        // green 100 becomes 90.
        final double factor = 0.9d;
        int red = (int) (factor * value.getRed());
        int green = (int) (factor * value.getGreen());
        int blue = (int) (factor * value.getBlue());
        if (red < 0) {
            red = 0;
        }
        if (green < 0) {
            green = 0;
        }
        if (blue < 0) {
            blue = 0;
        }
        return new Color(red, green, blue);
    }

    @Override
    @Nullable
    public Object getCellValue(final int row, final RowModel rowModel) {
        return getGraphRow(row, rowModel);
    }
}
