/*
 * A StyledText that repaints itself fully after every scroll; the model argument is accepted but
 * not stored.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

class RedrawingStyledText
        extends
        StyledText {
    RedrawingStyledText(final CommitMessageModel outer,
                        final Composite parent,
                        final int style) {
        super(parent, style);
    }

    @Override
    public void scroll(final int destX,
                       final int destY,
                       final int x,
                       final int y,
                       final int width,
                       final int height,
                       final boolean all) {
        super.scroll(destX, destY, x, y, width, height, all);
        // redraw invalidates the whole client area after the base class has moved the pixels, so
        // everything is repainted, not only the newly exposed strips.
        redraw();
    }
}
