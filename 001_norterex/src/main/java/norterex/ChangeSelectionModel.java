/*
 * Backs a table of changed files with check boxes. The selected set holds the checked ChangeEntry
 * rows, buildControl creates the table and its columns, and select refills both rows and selection
 * from a ChangeSet. The table's data listener (editable tables only) and select both call
 * notifyListener, which reports to the optional ChangeListener2. A non-null changeListener adds a
 * Show Changes action for a single selected row.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ChangeSelectionModel {
  /**
   * Raw set of ChangeEntry, also read and written directly by ChangeCheckBoxRenderer.
   */
  final Set selected = new HashSet();
  final ChangeIconProvider filter;
  /**
   * Null when built with the one-argument constructor, which leaves out the Show Changes action.
   */
  final Consumer changeListener;
  /**
   * Assigned by buildControl; select needs it, so a control must be created first.
   */
  ControlState table;
  private ChangeListener2 listener;

  public ChangeSelectionModel(@NotNull ChangeIconProvider filter) {
    this.filter = filter;
    this.changeListener = null;
  }

  public ChangeSelectionModel(@NotNull ChangeIconProvider filter, @NotNull Consumer changeListener) {
    this.filter = filter;
    this.changeListener = changeListener;
  }

  public void setListener(@NotNull ChangeListener2 listener) {
    this.listener = listener;
  }

  public boolean isEmpty() {
    return this.selected.isEmpty();
  }

  /**
   * Read-only view; callers can't change the selection through it.
   */
  public Set getSelected() {
    return Collections.unmodifiableSet(this.selected);
  }

  public int size() {
    return this.selected.size();
  }

  @NotNull
  public SelectionInfo getSelectedChanges() {
    // Entries are added in the set's iteration order, which a HashSet doesn't fix.
    SelectionInfo info = new SelectionInfo();
    Iterator iterator = this.selected.iterator();

    while(iterator.hasNext()) {
      ChangeEntry change = (ChangeEntry)iterator.next();
      info.add(change.getEntry());
    }

    return info;
  }

  public void select(ChangeSet changes, ChangeFilter changeFilter) {
    // The rows are copied before the selection is cleared, and every row is shown even when the
    // filter selects none of them.
    List elements = new ArrayList(changes.getChanges());
    this.selected.clear();
    Iterator iterator = elements.iterator();

    while(iterator.hasNext()) {
      ChangeEntry change = (ChangeEntry)iterator.next();
      if (changeFilter.shouldSelect(change)) {
        this.selected.add(change);
      }
    }

    this.table.setRows(elements);
    this.notifyListener();
  }

  @NotNull
  public Control createControl(int flags, int spacing, @NotNull Composite parent) {
    return this.buildControl(flags, spacing, parent, true);
  }

  public Control createReadOnlyControl(int flags, int spacing, @NotNull Composite parent) {
    return this.buildControl(flags, spacing, parent, false);
  }

  @NotNull
  private Control buildControl(int flags, int spacing, @NotNull Composite composite, boolean create) {
    // Each call replaces the previous table, so the model drives only the most recently built
    // control.
    this.table = new ControlState(true, composite);
    CheckBoxRenderer selectionInfo = null;
    // Only the editable variant gets check boxes and a data listener; the read-only table offers
    // no way to change the selection.
    if (create) {
      selectionInfo = new ChangeCheckBoxRenderer(this);
      this.table.addColumn(selectionInfo);
      this.table.addDataListener(() -> {
        this.notifyListener();
      });
    }

    String nameTitle = "Name";
    this.table.addColumn(new NameColumn(this, nameTitle));
    String directoryTitle = "Directory";
    this.table.addColumn(new DirectoryColumn(this, directoryTitle));
    this.table.setHeaderVisible(false);
    this.table.setVisibleSize(3, spacing);
    // Rows are ordered by directory first, then by name.
    this.table.applyColumnStates(new SortSpec[]{new SortSpec("Directory", false), new SortSpec("Name", false)});
    ShowSelectedChangeAction showChanges = this.changeListener != null ? new ShowSelectedChangeAction(this, "Show Changes") : null;

    if (showChanges != null) {
      this.table.addAction(showChanges);
    }

    // With check boxes the context menu comes from ContextMenuContributor; read-only tables get a
    // menu holding only Show Changes, or none at all.
    if (selectionInfo != null) {
      this.table.addRowAction(new ContextMenuContributor(this, this.table, selectionInfo.createHandler(this.table), showChanges));
    } else if (showChanges != null) {
      this.table.addRowAction((menu) -> {
        menu.add(showChanges);
      });
    }

    Control control = this.table.getControl();
    return control;
  }

  private void notifyListener() {
    if (this.listener != null) {
      this.listener.notifyChanged(this);
    }

  }
}
