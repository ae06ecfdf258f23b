/*
 * Draws a pull-request label in the commit graph: the text "#" plus the entry's id, with a badge
 * showing the entry's direction before it. drawLabel sizes the badge and text, paints a pill, the
 * badge and the text, and returns the x coordinate where the label ends.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class HashLabelCell extends RefLabel {
    @NotNull
    private final PullRequestItem ref;

    public HashLabelCell(@NotNull PullRequestItem entry, @NotNull GraphRefLabel item, @NotNull GraphLayoutNode cellStyle, @Nullable RefDecoration labelStyle, int flags) {
        super(item, "#" + entry.getId(), cellStyle, labelStyle, flags);
        ref = entry;
    }

    @Override
    protected int drawLabel(int x, int y, int height, @NotNull RefDecoration style, GC gc, String text, @Nullable Color background, @Nullable Color border, @Nullable Color selection, Color textColor, Font font, Font boldFont) {
        gc.setFont(font);
        int fontHeight = gc.getFontMetrics().getHeight();
        int top = advance(y);
        int backgroundHeight = retreat(height);
        // The badge takes at least two thirds of the background height, or the badge height plus 2
        // px padding on each side if that is wider. For example, a height of 18 gives 12, and a
        // badge height of 10 gives 14, so the width is 14.
        int badgeWidth = Math.max(backgroundHeight * 2 / 3, 2 + BadgeRenderer.computeHeight(style.lane) + 2);
        int textWidth = measureText(text, gc);
        int textX = x + badgeWidth;
        // A 2 px margin follows the text before the pill's right edge.
        int right = textX + textWidth + 2;
        // If the background, border or text color is missing, nothing is painted, but the width is
        // still returned so later labels keep their positions.
        if (background != null && border != null && textColor != null) {
            // The colors are saved here and restored in finally, so later drawing on the same GC
            // is unaffected even if painting throws.
            Color oldBackground = gc.getBackground();
            Color oldForeground = gc.getForeground();

            try {
                drawPill(x, right, top, backgroundHeight, background, border, x, right - x, selection, gc);
                Color badgeColor = style.refType.getTextColor();
                (new BadgeRenderer(badgeColor, style.lane, badgeWidth, ref.getDirection(), false)).paint(x, y, backgroundHeight, gc);
                // The text takes the badge color from the ref type, not the textColor argument.
                gc.setForeground(badgeColor);
                drawText(gc, textX, y, backgroundHeight, fontHeight, text);
            } finally {
                gc.setBackground(oldBackground);
                gc.setForeground(oldForeground);
            }
        }

        return right;
    }

}
