/*
 * Paints a text cell as optional padding, an optional icon, then text that subclasses draw through
 * paintText into one shared TextLayout. onMeasureItem widens the cell for the icon and padding,
 * raises its height to the icon's and lets prepareLayout fill the layout. onEraseItem computes the
 * same offsets and hands the remaining width to paintText. The layout is created lazily, reset by
 * obtainLayout before each use and disposed in removeFilter. paintSplit and centerVertically help
 * subclasses fit and place text.
 */
package norterex;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for text cell renderer.
 */
public abstract class TextCellRenderer extends TitledColumn {
    private final TextElider alignment = TextElider.middleElider;
    /**
     * Default padding: 2 pixels on macOS, 0 elsewhere.
     */
    private final int indent = Platform2.isMacOs() ? 2 : 0;
    private TextLayout layout;

    protected abstract void paintText(@NotNull Object subject, int left, int top, int width, int height,
            @NotNull TextLayout layout, @NotNull GC gc, @NotNull Event event);

    protected static void applyStyles(@NotNull StyledTextBuilder builder, @NotNull TextLayout layout, Control control) {
        layout.setText(builder.getText());
        for (StyleRange range : builder.getStyleRanges(control)) {
            // StyleRange gives start and length but TextLayout.setStyle takes an inclusive end;
            // e.g. start 3, length 4 covers 3..6.
            int end = range.start + range.length - 1;
            layout.setStyle(range, range.start, end);
        }
    }

    protected TextCellRenderer(String title) {
        super(title);
    }

    @Override
    public final void onMeasureItem(@NotNull Event event, @NotNull Object subject) {
        PaintableImage image = getIcon(subject);
        int contentHeight = 0;
        if(image != null){
            contentHeight = image.getHeight();
            // Icon width plus a 4-pixel-per-DPI-factor gap replaces the incoming width; without an
            // icon only the padding is added.
            event.width = image.getWidth() + 4 * WidgetUtils.getDpiFactor(event.display);
        }

        if(Platform2.isWindows()){
            contentHeight += 3;
        }

        event.width += getPadding(subject);
        // The row height is only ever raised, never shrunk, by the icon.
        event.height = Math.max(contentHeight, event.height);
        prepareLayout(subject, obtainLayout(event), event);
    }

    @Override
    public final void onEraseItem(@NotNull Event event, @NotNull Object subject) {
        Rectangle rectangle = ItemTextRenderer.getItemBounds(event);

        int xPos = rectangle.x;
        int width = rectangle.width;

        int padding = getPadding(subject);
        xPos += padding;
        width -= padding;

        PaintableImage image = getIcon(subject);
        if(image != null){
            image.paint(xPos, rectangle.y, rectangle.height, event.gc);

            // Same gap as in onMeasureItem, so measured and painted offsets agree.
            int imageSize = image.getWidth() + 4 * WidgetUtils.getDpiFactor(event.display);
            xPos += imageSize;
            width -= imageSize;
        }

        TextLayout layout = obtainLayout(event);
        paintText(subject, xPos, event.y, width, event.height, layout, event.gc, event);
    }

    @Override
    public void removeFilter(@NotNull ControlState view) {
        if(layout != null) {
            layout.dispose();
        }
    }

    protected int getPadding(@NotNull Object subject) {
        return indent;
    }

    @Nullable
    protected PaintableImage getIcon(@NotNull Object subject) {
        return null;
    }

    protected void prepareLayout(@NotNull Object subject, @NotNull TextLayout layout, @NotNull Event event) {}

    protected final void applyStyles(@NotNull StyledTextBuilder builder, @NotNull TextLayout layout, @NotNull Event event) {
        applyStyles(builder, layout, (Control)event.widget);
    }

    /**
     * If the left text fits in half the width, it is drawn whole and the right text is elided to
     * the rest. Otherwise the left text gets width minus the right text's width when that fits in
     * half, else half. E.g. width 200, right 60 gives left limit 140; right 250 gives 100.
     */
    protected final void paintSplit(StyledTextBuilder left, StyledTextBuilder right, int xPos, int width,
            @NotNull TextLayout layout, @NotNull Event event) {
        applyStyles(left, layout, event);
        // The one layout is reused for each part, so styles are reapplied before every measure and
        // draw.
        int leftSize = layout.getBounds().width;
        if(leftSize <= width / 2){
            layout.draw(event.gc, xPos, event.y);
            applyStyles(right, layout, event);
            alignment.elideLayout(layout, width - leftSize, event.gc);
            layout.draw(event.gc, xPos + leftSize, event.y);
        } else {
            applyStyles(right, layout, event);
            int rightSize = layout.getBounds().width;
            int leftLimit = rightSize <= width / 2 ? width - rightSize : width / 2;

            int actualWidth;
            applyStyles(left, layout, event);
            alignment.elideLayout(layout, leftLimit, event.gc);
            actualWidth = layout.getBounds().width;
            layout.draw(event.gc, xPos, event.y);

            applyStyles(right, layout, event);
            alignment.elideLayout(layout, width - actualWidth, event.gc);
            layout.draw(event.gc, xPos + actualWidth, event.y);
        }
    }

    protected int centerVertically(int height, TextLayout layout) {
        Rectangle layoutHeight = layout.getBounds();
        // The current indent is removed from the bounds height to get the text height, then half
        // the spare space, rounded up, is set; e.g. height 20, text 13 gives indent 4.
        layout.setVerticalIndent(Math.max(0, (height - (layoutHeight.height - layout.getVerticalIndent()) + 1) / 2));
        return layoutHeight.width;
    }

    private TextLayout obtainLayout(Event event) {
        if(layout == null) {
            layout = new TextLayout(event.display);
        }

        // Font and text are reset each time so nothing from the previous cell carries over.
        layout.setFont(event.gc.getFont());
        layout.setText("");
        return layout;
    }
}
