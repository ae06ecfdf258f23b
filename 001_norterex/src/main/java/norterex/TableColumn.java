package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table column whose cells show an optional icon and the styled text that renderCell writes for
 * the row; too long text is elided. Rows sort by compare unless isSortable says otherwise.
 */
public abstract class TableColumn<T> implements TableModel<T>, RowComparator<T> {
  private final String title;
  /**
   * By default endElider shortens text that does not fit; setElider replaces it.
   */
  private TextElider elider = TextElider.endElider;
  private final TextCellRenderer painter;

  protected abstract void renderCell(@NotNull T item, @NotNull StyledTextSink sink);

  protected TableColumn(@NotNull String title) {
    this.title = title;
    this.painter = new TextCellRenderer(title) {
      @Override
      protected void paintText(@NotNull Object subject, int left, int top, int width, int height,
          @NotNull TextLayout layout, @NotNull GC gc, @NotNull Event event) {
        // The text is rendered again for every paint and measure, so renderCell should give the
        // same result for the same row.
        StyledTextBuilder text = new StyledTextBuilder();
        renderCell((T) subject, text);
        applyStyles(text, layout, event);
        // Eliding runs after applyStyles, so the styled layout is what gets shortened to the cell
        // width.
        elider.elideLayout(layout, width, gc);
        centerVertically(height, layout);
        layout.draw(gc, left, top);
      }

      @Override
      protected void prepareLayout(@NotNull Object subject, @NotNull TextLayout layout, @NotNull Event event) {
        StyledTextBuilder text = new StyledTextBuilder();
        renderCell((T) subject, text);
        applyStyles(text, layout, event);
        // Adds to event.width rather than replacing it, so any width set before this call is kept.
        event.width += layout.getBounds().width;
      }

      @Override
      @Nullable
      protected PaintableImage getIcon(@NotNull Object subject) {
        return TableColumn.this.getIcon((T) subject);
      }
    };
  }

  public final void setElider(@NotNull TextElider elider) {
    this.elider = elider;
  }

  @Nullable
  public PaintableImage getIcon(@NotNull T item) {
    return null;
  }

  /**
   * Not read by the sorting: every column sorts by compare.
   */
  protected boolean isSortable() {
    return true;
  }

  @Override
  @NotNull
  public final String getKey() {
    // The title doubles as the key, so two columns with the same title share one entry in stored
    // column states.
    return title;
  }

  @Override
  public boolean isEditable() {
    return true;
  }

  @Override
  @Nullable
  public final RowComparator<T> getComparator() {
    return this;
  }

  @Override
  public void addFilter(@NotNull ControlState view) {}

  @Override
  public void removeFilter(@NotNull ControlState view) {
    painter.removeFilter(view);
  }

  @Override
  @Nullable
  public String getText(@NotNull T item) {
    StyledTextBuilder text = new StyledTextBuilder();
    renderCell(item, text);
    // Styles are dropped; only the plain text is returned.
    return text.getText();
  }

  /**
   * The cells are painted, so the item itself holds no text.
   */
  @Override
  public final void updateItem(@NotNull TableItem item, int columnIndex, @NotNull T row) {}

  @Override
  public void fillCell(@NotNull T row, int x, @NotNull StyledTextSink sink) {
    // The tooltip shows the same text as the cell, whatever x is.
    renderCell(row, sink);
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
