package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Row colors of the line history: the row of the document line whose history is shown is shaded,
 * every other row keeps the plain background.
 */
final class BlameViewHelper extends BaseColorizer {
    private final CompareColorScheme colorScheme;
    private final Display display;
    @Nullable
    private GraphRow selectedRow;
    @Nullable
    private Color selectedBackground;

    BlameViewHelper(@NotNull final CompareColorScheme colorScheme, @NotNull final Display display) {
        super(colorScheme);
        this.colorScheme = colorScheme;
        this.display = display;
    }

    /**
     * Marks the row to shade, or none for null; the view picks it up when it repaints.
     */
    public void selectRow(@Nullable final GraphRow row) {
        this.selectedRow = row;
    }

    @Override
    @Nullable
    protected Color getNodeColor(@NotNull final GraphRow row) {
        if (row != this.selectedRow) {
            return null;
        }
        if (this.selectedBackground == null) {
            final Color blended = Colors.blendWithFactor(this.colorScheme.getShadowColor(), this.colorScheme.getTextColor(), 0.15d);
            this.selectedBackground = new Color(this.display, blended.getRGB());
        }
        return this.selectedBackground;
    }

    @Override
    @Nullable
    protected Color getMergeColor(@NotNull final GraphRow row) {
        return getNodeColor(row);
    }

    @Override
    protected void resetColors() {
        if (this.selectedBackground != null) {
            this.selectedBackground.dispose();
            this.selectedBackground = null;
        }
    }
}
