/*
 * Adapts GraphRowList, which handles only commit nodes, to render mixed graph rows. Rows of other
 * kinds are painted here with the navigation pane's painter. Runs of consecutive CommentRow items
 * go to the delegate in batches, each with its own selection subset. Events, per-item drawing and
 * descriptions reach the delegate only for CommentRow items, and reset is forwarded as is.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Presents GraphRowList as GraphRenderer. Also reuses/converts group paint.
 */
class RowPaintAdapter implements GraphRenderer {

  final GraphRowList delegate;
  final NavigationPane model;

  RowPaintAdapter(NavigationPane model, GraphRowList delegate) {
    this.model = model;
    this.delegate = delegate;
  }

  /**
   * Only CommentRow items from the section are forwarded, so the delegate receives a list
   * containing nothing but commit nodes.
   */
  @Override
  public int handleEvent(VisibleGraphRows section, int offset, int maxHeight, boolean asSelection,
                         GC gc, Display display, Event event) {

    List rows = new ArrayList();
    int limit = section.getRowCount();

    for (int i = limit, n = section.getFirstVisibleRow(); i <= n; i++) {
      Object o = section.getItemAt(i);

      if (o instanceof CommentRow) {
        CommentRow node = (CommentRow) o;
        rows.add(node);
      }
    }

    return delegate.handleEvent(new ListSequence(rows), offset, maxHeight, asSelection, gc, display, event);
  }

  /**
   * Splits items into runs of consecutive CommentRow nodes, each painted by the delegate. Any
   * other item is drawn here, between the runs, at its own row.
   */
  @Override
  public void paintRows(List items, VisibleGraphRows data, Set selected,
                        int offset, int maxHeight, int zero,
                        int pass, boolean sameSubject,
                        boolean greenColor, ColorScheme colors,
                        GC gc, Display display, Event event) {

    List accepted = new ArrayList();
    Set selection = new HashSet();
    // nextRowIndex is the row where the pending batch starts. E.g. with offset 10 and items [C, X,
    // C, C], the first C is flushed at row 10, X is painted at row 11, and the last two Cs at row
    // 12.
    int nextRowIndex = offset;

    for (int i = 0; i < items.size(); i++) {
      GraphItem o = (GraphItem) items.get(i);

      if (!(o instanceof CommentRow)) {
        // flush existing commit nodes (i.e. before current)
        if (accepted.size() > 0) {
          paintBatch(accepted, selection, nextRowIndex, maxHeight, zero, pass, sameSubject, greenColor, colors, gc, display, event);
          accepted.clear();
          selection.clear();
        }

        // A row keeps its position in items, and its y coordinate is this index times pass.
        int rowIndex = i + offset;

        // use default rendering
        Color rowColor = GraphColumnGroup.computeRowColors(0, maxHeight, rowIndex * pass, Collections.singletonList(o), selected, rowIndex, zero, pass, colors.foreground, colors.background,
                                                           colors.selectionForeground, gc, 0, 0, delegate.getBackgroundMode())[0];
        // Only the first of the colors computed for this single row is used, as the background.
        gc.setBackground(rowColor);

        Color boxColor = selected.contains(o) ?
                             colors.shadow:
                             colors.selectionBackground;
        gc.setForeground(boxColor);

        // The painter may change the GC font. Restoring it in finally stops later rows and batches
        // from inheriting it, even when painting throws.
        Font previousFont = gc.getFont();

        try {
          model.painter.paintItem(o, 3, rowIndex * pass, maxHeight, false, event);
        }
        finally {
          gc.setFont(previousFont);
        }

        nextRowIndex = rowIndex + 1;
      }
      else {
        CommentRow n = (CommentRow) o;
        accepted.add(n);

        // The selection is split per batch, so the delegate receives only selected nodes it is
        // painting.
        if (selected.contains(o)) {
          selection.add(n);
        }
      }
    }

    // The trailing batch is always painted, with an empty list when the last item was not a
    // CommentRow.
    paintBatch(accepted, selection, nextRowIndex, maxHeight, zero, pass, sameSubject, greenColor, colors, gc, display, event);
  }

  @Override
  public void reset() {
    delegate.reset();
  }

  /**
   * Only CommentRow items are drawn. Other items leave the sink and flag untouched.
   */
  @Override
  public void drawItem(@NotNull GraphItem item, int columnId, @NotNull StyledTextSink holder, @NotNull BooleanFlag wasTextPainted) {
    if (item instanceof CommentRow) {
      CommentRow node = (CommentRow) item;
      delegate.drawItem(node, columnId, holder, wasTextPainted);
    }
  }

  @Override
  public void describeItem(@NotNull GraphItem view, StringBuilder dst) {
    if (view instanceof CommentRow) {
      CommentRow node = (CommentRow) view;
      delegate.describeItem(node, dst);
    }
    else if (view instanceof ValueWrapper) {
      ValueWrapper vw = (ValueWrapper) view;
      dst.append(vw.getNonNullValue().getState().getName());
    }
  }

  private void paintBatch(List accepted, Set selection, int offset, int maxHeight, int zero,
                          int pass, boolean sameSubject, boolean greenColor, ColorScheme colors,
                          GC gc, Display display, Event event) {

    // The batch is passed both as the item list and as the visible-rows section, so the delegate's
    // section holds only this batch.
    delegate.paintRows(accepted, new ListSequence(accepted), selection, offset, maxHeight, zero, pass, sameSubject, greenColor, colors, gc, display, event);
  }
}
