/*
 * Supplies stripe colors and index ranges for paired line changes through the StripeColorProvider
 * methods. Each segment is cast to PairedChange; its content, a LineChangeKind, picks a color from
 * the DiffColorScheme, and the GraphPositionCache gives its start and end indices. The inverted
 * flag swaps which inline color inserted and enabled kinds get.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffColorProvider implements StripeColorProvider {

    private final boolean inverted;
    private final GraphPositionCache lineNumbers;
    private final DiffColorScheme colors;

    public DiffColorProvider(boolean inverted, @NotNull GraphPositionCache lineNumbers, @NotNull DiffColorScheme colors) {
        this.inverted = inverted;
        this.lineNumbers = lineNumbers;
        this.colors = colors;
    }

    public int getLeftLineNumber(PairedChange change) {
        // A change with no cached position yields 0 rather than failing; getRightLineNumber does
        // the same for the end.
        Integer start = lineNumbers.getStart(change);
        return (start == null) ? 0 : start.intValue();
    }

    public int getRightLineNumber(PairedChange change) {
        Integer end = lineNumbers.getEnd(change);
        return (end == null) ? 0 : end.intValue();
    }

    @Nullable
    public Color getLeftColor(@NotNull PairedChange change) {
        LineChangeKind kind = (LineChangeKind)change.getContent();
        // Kinds that report visible get no color, so null is returned for them.
        if (kind.isVisible()) {
            return null;
        }
        return pickColor(kind, false);
    }

    @NotNull
    private Color pickColor(LineChangeKind kind, boolean newFile) {
        // Checks run in order and the first match wins; a kind that is none of modified, inserted
        // or enabled throws BugException. With inverted false, inserted gets the inline left color
        // and enabled the inline right color, and inverted swaps them.
        if (kind.isModified()) {
            Color result = colors.getEqualBackground(newFile);
            return result;
        }
        else if (kind.isInserted()) {
            Color result = (inverted)
                    ? colors.getInlineRightColor(newFile)
                    : colors.getInlineLeftColor(newFile);
            return result;
        }
        else if (kind.isEnabled()) {
            Color result = (inverted)
                    ? colors.getInlineLeftColor(newFile)
                    : colors.getInlineRightColor(newFile);
            return result;
        }
        else {
            throw new BugException();
        }
    }

    @Nullable
    public Color getRightColor(@NotNull PairedChange change) {
        LineChangeKind kind = (LineChangeKind)change.getContent();
        if (kind.isVisible()) {
            return null;
        }
        return pickColor(kind, true);
    }

    @Override
    @Nullable
    public Color getLineColor(@NotNull Object segment) {
        // The line color is the right-side (new file) color, while getFillColor uses the left-side
        // one.
        return getRightColor((PairedChange)segment);
    }

    @Override
    @Nullable
    public Color getFillColor(@NotNull Object segment) {
        return getLeftColor((PairedChange)segment);
    }

    @Override
    public int getEndIndex(Object segment) {
        return getRightLineNumber((PairedChange)segment);
    }

    @Override
    public int getStartIndex(Object segment) {
        return getLeftLineNumber((PairedChange)segment);
    }
}
