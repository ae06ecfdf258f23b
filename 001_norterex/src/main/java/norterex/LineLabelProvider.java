package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides line number labels and line special styling for the line number ruler.
 */
public interface LineLabelProvider {
	@NotNull
	String getLabel(int line);

	/**
	 * Returns a label as wide as the widest one expected for the given row count, used to size the
	 * ruler.
	 */
	@NotNull
	String getWidthSample(int line);

	@Nullable
	Color getLineBackground(int line, @NotNull CompareColorScheme tainConscheme);

	@Nullable
	Color adjustLineBackground(int line, @Nullable Color currentLineColor, @NotNull CompareColorScheme tainConscheme);

	boolean isLineSelectable(int line);
}
