/*
 * Wraps a single-column table with no header inside a bordered panel, and tells registered
 * Runnable listeners when the selection changes. A selection event notifies only if the selected
 * rows differ from the last recorded list, while a double-click always notifies. updateItems and
 * clearSelection also reset that recorded list, so selection set from code is not reported again
 * on the next event.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ListPanel {

  private final List listeners = new ArrayList();
  private final ControlState treeView;
  private final Control rootControl;
  /**
   * Starts as null, so the first selection event notifies, because no list equals null.
   */
  private List lastItems;

  public ListPanel(TableModel model, Composite parent) {
    final BorderedPanel panel = BorderedPanel.withBorderOrDefault(parent);
    treeView = new ControlState(false, panel.getBorderComposite());
    treeView.setHeaderVisible(false);
    treeView.setConfigurer(new ColumnAutoFit());
    treeView.addColumn(model);
    treeView.setVisibleSize(1, 100);
    ThemeUtils.setSkinClass("gray", treeView.getControl());
    rootControl = panel.getContentComposite();

    treeView.addSelectionListener(() -> notifyChanged(false));
    treeView.addDoubleClickListener(() -> notifyChanged(true));
  }

  public Control getRootControl() {
    return rootControl;
  }

  public ControlState getTreeView() {
    return treeView;
  }

  public void setRootNode(@NotNull Action node) {
    treeView.addAction(node);
  }

  public void setFilter(@NotNull MenuFiller filter) {
    treeView.addRowAction(filter);
  }

  public void dispose() {
    rootControl.dispose();
  }

  public void addChangeListener(Runnable listener) {
    listeners.add(listener);
  }

  public List getItems() {
    return treeView.getRows();
  }

  public List getSelectedItems() {
    return treeView.getSelectedRows();
  }

  public void clearSelection() {
    treeView.selectItems(Collections.emptyList());
    lastItems = Collections.emptyList();
  }

  /**
   * Returns early when both the rows and the selected set already match. changeToEmpty is computed
   * before the update, for example true when the table has no rows or no selection. The selection
   * is applied separately only when updateRows reports that it did not update.
   */
  public void updateItems(List items, Set selected) {
    if (items.equals(treeView.getRows()) && new HashSet(treeView.getSelectedRows()).equals(selected)) {
      return;
    }

    final boolean changeToEmpty = treeView.getRowCount() == 0 || treeView.getSelectionCount() == 0;
    final boolean wasUpdated = treeView.updateRows(items, false, true, selected);
    if (!wasUpdated) {
      treeView.setSelectedItems(selected, changeToEmpty);
    }
    lastItems = treeView.getSelectedRows();
  }

  public int getStyleFlags() {
    return treeView.getTable().getStyle();
  }

  public void refresh() {
    treeView.redraw();
    treeView.packColumns();
  }

  public void reset() {
    treeView.enableCellTooltips();
  }

  public void setInput(@Nullable Object item) {
    treeView.selectObject(item);
  }

  public void addItems(Collection items) {
    for (Action item : (Collection<Action>) items) {
      treeView.addAction(item);
    }
  }

  public void setLabelSupplier(Supplier labelSupplier) {
    treeView.setEmptyText(labelSupplier);
  }

  public void expandAll() {
    treeView.selectFirstIfEmpty();
  }

  public boolean hasFocus() {
    return treeView.getControl().isFocusControl();
  }

  /**
   * force is true for double-clicks, so listeners run even when the selection is unchanged.
   */
  private void notifyChanged(boolean force) {
    final List current = treeView.getSelectedRows();
    if (force || !Objects.equals(current, lastItems)) {
      lastItems = current;
      for (Runnable listener : (List<Runnable>) listeners) {
        listener.run();
      }
    }
  }
}
