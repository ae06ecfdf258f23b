package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the table columns whose cells show an optional icon and the styled text that fillText
 * writes for the row; too long text is elided, numeric columns are right aligned. Rows sort by
 * compare unless isSortable says otherwise.
 */
public abstract class Column<T> implements TableModel<T>, RowComparator<T> {
    private final String name;
    /**
     * Text is cut at its end unless setElider picks another elider.
     */
    private TextElider elider = TextElider.endElider;
    private final TextCellRenderer painter;

    protected abstract void fillText(@NotNull T item, @NotNull StyledTextSink sink);

    protected Column(@NotNull String name) {
        this.name = name;
        this.painter = new TextCellRenderer(name) {
            @Override
            protected void paintText(@NotNull Object subject, int left, int top, int width, int height,
                    @NotNull TextLayout layout, @NotNull GC gc, @NotNull Event event) {
                StyledTextBuilder text = new StyledTextBuilder();
                // This renderer only paints rows of this column, so the subject is taken to be a
                // T.
                fillText((T) subject, text);
                applyStyles(text, layout, event);
                // Elided before measuring, so right alignment uses the width of the shortened
                // text.
                elider.elideLayout(layout, width, gc);
                int textWidth = centerVertically(height, layout);
                // Numbers are drawn flush with the right edge of the cell.
                int x = isNumeric() ? left + Math.max(0, width - textWidth) : left;
                layout.draw(gc, x, top);
            }

            @Override
            protected void prepareLayout(@NotNull Object subject, @NotNull TextLayout layout, @NotNull Event event) {
                StyledTextBuilder text = new StyledTextBuilder();
                fillText((T) subject, text);
                applyStyles(text, layout, event);
                // Adds to the width already on the event instead of replacing it.
                event.width += layout.getBounds().width;
            }

            @Override
            @Nullable
            protected PaintableImage getIcon(@NotNull Object subject) {
                // Column.this is needed: an unqualified getIcon here would call the renderer's own
                // method.
                return Column.this.getIcon((T) subject);
            }
        };
    }

    public final void setElider(@NotNull TextElider elider) {
        this.elider = elider;
    }

    /**
     * The plain text of the row's cell.
     */
    @NotNull
    public String displayText(@NotNull T item) {
        StyledTextBuilder text = new StyledTextBuilder();
        fillText(item, text);
        return text.getText();
    }

    /**
     * Writes the tooltip of the row's cell at position index; the cell text by default.
     */
    public void fillTextAt(@NotNull T item, int index, @NotNull StyledTextSink sink) {
        fillText(item, sink);
    }

    @Nullable
    public PaintableImage getIcon(@NotNull T item) {
        return null;
    }

    public boolean isNumeric() {
        return false;
    }

    /**
     * Not read by the sorting: every column sorts by compare.
     */
    protected boolean isSortable() {
        return true;
    }

    /**
     * Called when a physical column is created for this column in the view.
     */
    public void setView(@NotNull ControlState view) {}

    /**
     * Called when that physical column is disposed again.
     */
    public void clearView(@NotNull ControlState view) {
        // Only this removes the renderer's filter; an override that skips super leaves it in
        // place.
        painter.removeFilter(view);
    }

    @Override
    @NotNull
    public final String getKey() {
        return name;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public final boolean isRightAligned() {
        return isNumeric();
    }

    @Override
    @Nullable
    public final RowComparator<T> getComparator() {
        return this;
    }

    @Override
    public final void addFilter(@NotNull ControlState view) {
        setView(view);
    }

    @Override
    public final void removeFilter(@NotNull ControlState view) {
        clearView(view);
    }

    @Override
    @Nullable
    public String getText(@NotNull T row) {
        return displayText(row);
    }

    /**
     * The cells are painted, so the item itself holds no text.
     */
    @Override
    public final void updateItem(@NotNull TableItem item, int columnIndex, @NotNull T row) {}

    @Override
    public final void fillCell(@NotNull T row, int x, @NotNull StyledTextSink sink) {
        fillTextAt(row, x, sink);
    }

    @Override
    public final void onMeasureItem(@NotNull Event event, @NotNull T row) {
        painter.onMeasureItem(event, row);
    }

    @Override
    public final void onEraseItem(@NotNull Event event, @NotNull T row) {
        painter.onEraseItem(event, row);
    }
}
