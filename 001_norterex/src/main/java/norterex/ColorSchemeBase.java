/*
 * Provides a base RowStyler whose per-cell and per-row queries return null, an empty list or
 * false, so subclasses override only what they style. Its final methods each forward to one color
 * getter of the shared CompareColorScheme and read that color fresh on every call.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColorSchemeBase implements RowStyler {
	protected final CompareColorScheme colors;

	public ColorSchemeBase(@NotNull CompareColorScheme colors) {
		this.colors = colors;
	}

	@Override
	public void getCachedValue() {
	}

	@Override
	@Nullable
	public Object getCellValue(int col, RowModel rowModel) {
		return null;
	}

	@Override
	@Nullable
	public Color getSelectionColor(int col, RowModel rowModel, boolean isExtra) {
		return null;
	}

	@Override
	@Nullable
	public Color getTextColor(int col, RowModel rowModel, boolean isExtra) {
		return null;
	}

	@Override
	@Nullable
	public Color getRowBackground(int row, RowModel rowModel) {
		return null;
	}

	@Override
	@Nullable
	public Color getCellColor(int col, RowModel rowModel, boolean isFocused, boolean isSelected, boolean hasFocus) {
		// Only a selected cell, while hasFocus is set and the scheme reports dark, gets the grid
		// color. isFocused plays no part in the choice.
		if (isSelected && hasFocus && colors.isDarkTheme()) {
			return colors.getGridColor();
		}
		return null;
	}

	@Override
	@NotNull
	public final Color resetCache() {
		return colors.getGridColor();
	}

	@Override
	@NotNull
	public final Color getValueSynchronized() {
		return colors.getBorderColor();
	}

	@Override
	@NotNull
	public final Color getSelectedForeground() {
		return colors.getHighlightColor();
	}

	@Override
	@NotNull
	public final Color getHeaderBackground() {
		return colors.getHoverColor();
	}

	@Override
	@NotNull
	public final Color getHeaderForeground() {
		return colors.getErrorColor();
	}

	@Override
	@NotNull
	public final Color setValue(boolean added) {
		// true yields the scheme's selection color, and false yields its shadow color.
		return added
			? colors.getSelectionColor()
			: colors.getShadowColor();
	}

	@Override
	public List<?> getRowDecorations(int row, RowModel rowModel) {
		return Collections.emptyList();
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	@Nullable
	public String getTooltip(SpacedStyledText value, int row, boolean expanded) {
		return null;
	}
}
