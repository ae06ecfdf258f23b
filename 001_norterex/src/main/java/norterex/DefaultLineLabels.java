/*
 * Supplies one-based line numbers as labels, gives no line its own background, passes the given
 * background through unchanged, and treats every line as selectable.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DefaultLineLabels implements LineLabelProvider {

	@NotNull
	@Override
	public String getLabel(int line) {
		return String.valueOf(line + 1);
	}

	/**
	 * Returns the label of the previous index, which is the count itself; e.g. 120 rows give
	 * "120".
	 */
	@NotNull
	@Override
	public String getWidthSample(int line) {
		return getLabel(line - 1);
	}

	@Nullable
	@Override
	public Color getLineBackground(int line, @NotNull CompareColorScheme tainConscheme) {
		return null;
	}

	@Nullable
	@Override
	public Color adjustLineBackground(int line, @Nullable Color currentLineColor, @NotNull CompareColorScheme tainConscheme) {
		return currentLineColor;
	}

	@Override
	public boolean isLineSelectable(int line) {
		return true;
	}
}
