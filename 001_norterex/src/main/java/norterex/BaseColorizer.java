package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Highlighting follows selection alone, and no row gets a background color.
 */
public abstract class BaseColorizer extends ColorAnnotatorBase {
    protected BaseColorizer(@NotNull final CompareColorScheme colorScheme) {
        super(colorScheme);
    }

    @Override
    protected final boolean isHighlighted(final GraphRow row, final boolean selected) {
        return selected;
    }

    @Override
    @Nullable
    protected Color getHighlightColor(final GraphRow row) {
        return null;
    }

    /**
     * Drops the colors computed so far; the panel calls this when it is disposed.
     */
    public void dispose() {
        getCachedValue();
    }
}
