/*
 * Builds the commit files panel: a changed/all-files switch and a path filter above a one-column
 * file table. It keeps the table in step with the file list loaded for the selected commits.
 * setCommits stores the list and the empty-state message. reloadFiles then filters that list
 * through FileFilterState and the path filter, rebuilds the rows and restores the previous
 * selection by file id. Reloads, table selection changes and table refreshes all run the
 * registered change listeners. setCommits and setSuspended assert they run on the SWT thread.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

public final class CommitFilesView {

  /**
   * Runnables called after each reload, selection change and refresh; nothing removes them.
   */
  private final List pendingListeners;
  private final Composite panel;
  private final ControlState table;
  private final FileFilterState filterState;
  private final FilterPanel fileSelection;

  /**
   * Unfiltered list from the last setCommits, held as an unmodifiable copy.
   */
  private List files;
  /**
   * True while a load runs; the table is disabled meanwhile.
   */
  private boolean suspended;
  @Nullable
  private String emptyMessage;

  public CommitFilesView(
    Composite parent,
    TreeStateFactory treeStates,
    Preferences preferences
  ) {
    this.pendingListeners = new ArrayList();
    this.files = Collections.emptyList();
    this.panel = WidgetFactory.createPanel(parent);
    this.panel.setData("miratra.border", false);

    FileListSettings settings = FileListSettings.forGraphFiles(preferences);

    // A switch change re-filters the stored list; false means no forced reload unless the table
    // already has one pending.
    this.filterState = new FileFilterState(preferences, () -> {
      reloadFiles(false);
    });

    ChangedFilesSwitch changedSwitch = new ChangedFilesSwitch(filterState, panel);
    changedSwitch.setChangeListener((Consumer<MenuBuilder>) menu -> {
      settings.populateMenu(menu);
    });

    this.fileSelection = new FilterPanel(
      this.panel, treeStates,
      (Function<BaseCommitNode, FsPath>) file -> file.getPath(),
      () -> this.reloadFiles(false)
    );

    BorderedPanel borderedPanel = BorderedPanel.withBorderOrDefault(this.panel);
    this.table = createTable(settings, borderedPanel.getBorderComposite());

    Composite contentComposite = borderedPanel.getContentComposite();
    this.fileSelection.attachControl(this.table.getControl());

    GridBuilder grid = GridBuilder.forComposite(this.panel);
    grid.reset();
    grid.compactLayout();
    grid.fillAll();
    // First row holds the switch in column 0 and the path filter in column 2; the table content
    // spans all three columns of the next row.
    grid.add(changedSwitch.getControl(), grid.currentRow(), 0, Alignment.FILL, Alignment.BEGIN);
    grid.add(this.fileSelection.getContainer(), grid.sameRow(), 2);
    grid.add(SashPane.getSashWidth(this.panel));
    grid.add(contentComposite, grid.nextRow(), 0, 1, 3, Alignment.FILL, Alignment.FILL);
  }

  public void addChangeListener(Runnable listener) {
    pendingListeners.add(listener);
  }

  public void addRow(Action action) {
    table.addAction(action);
  }

  public void setRows(MenuFiller menuFiller, Collection actions) {
    table.setContextMenu(new DefaultMenuProvider(menuFiller));
    for (Action action : (Collection<Action>) actions) {
      table.addAction(action);
    }
  }

  public void removeRow(Action action) {
    table.removeAction(action);
  }

  public void dispose() {
    panel.dispose();
    files = Collections.emptyList();
  }

  public Control getControl() {
    return panel;
  }

  public void setSuspended(boolean value) {
    DisplayManager.checkSwtThread();
    suspended = value;
    updateEnabled();
  }

  public void setCommits(
    @Nullable FileLocation target,
    @Nullable CommitHolder source,
    List items,
    boolean keepState
  ) {
    DisplayManager.checkSwtThread();
    // A load can finish after the panel was disposed; its result is dropped then.
    if (getControl().isDisposed()) {
      return;
    }

    // Loading has ended here, so suspension is lifted with the new list.
    files = List.copyOf(items);
    suspended = false;
    updateEnabled();
    emptyMessage = null;
    // A null target means no commit is selected, so the hint shows. With a target, an empty list
    // reads as an empty commit, or as no differences when a source commit is also given.
    if (target != null) {
      emptyMessage = source != null ?
        "There are no file changes between both commits." :
        "This commit is empty.";
    }

    // true forces the table to reload its rows.
    reloadFiles(true);
  }

  public CommitFilesState getState() {
    return new CommitFilesState(this.table.getSelectedRows(), this.hasFocus());
  }

  /**
   * With no single selected row, selects and returns the first row and ignores the offset.
   * Otherwise it moves the selection by offset, e.g. offset 1 from row 3 selects row 4. If the
   * step leaves the table it returns null and keeps the selection.
   */
  @Nullable
  public BaseCommitNode getFileAt(int offset) {
    if (this.table.getSingleSelectedRow() == null && this.table.getRows().size() > 0) {
      this.table.setSelectedItems(Collections.singleton(this.table.getRows().get(0)), false);
      return (BaseCommitNode) this.table.getSingleSelectedRow();
    } else {
      BaseCommitNode item = this.findFileAt(offset);

      if (item != null) {
        this.table.setSelectedItems(Collections.singleton(item), true);
      }

      return item;
    }
  }

  public void refresh() {
    this.table.attachHelper();
  }

  public boolean hasFocus() {
    return this.table.getControl().isFocusControl();
  }

  /**
   * Remembers the paths selected before the rebuild so rows that are still visible stay selected
   * after filtering.
   */
  private void reloadFiles(boolean reload) {
    // Ids are compared instead of row objects because the rows are rebuilt; e.g. a file selected
    // before a filter change is found again by its id.
    Set oldPaths = (Set) CollectionUtils.transformInto(
      this.table.getSelectedRows(), (Function<BaseCommitNode, FsPath>) file -> file.getId(), new HashSet()
    );

    // A reload already pending on the table is folded in so it is not lost.
    reload = reload || this.table.isPendingReload();

    syncSelection();

    Set traversed = new HashSet(oldPaths.size());

    for (BaseCommitNode file : (List<BaseCommitNode>) this.table.getRows()) {
      if (oldPaths.contains(file.getId())) {
        traversed.add(file);
      }
    }

    applySelection(traversed, reload);
  }

  private void applySelection(Set selection, boolean reload) {
    // Re-apply selection if non-empty
    if (selection.size() > 0) {
      this.table.setSelectedItems(selection, reload);
    }
    // Redraw and notify even when nothing stays selected.
    this.table.redraw();
    this.notifyListeners();
  }

  private void syncSelection() {
    // The first element is the rows to show. The second marks rows kept by the path filter that
    // the switch would hide; it is empty when no path filter is set.
    Pair pair = filterState.filter(files, fileSelection.createFilter());
    List items = (List) pair.first;
    Set unselected = (Set) pair.second;
    // The finally block always ends update mode, even if setting the items throws.
    table.beginUpdate();
    try {
      TableStyler.setItemsAndFilter(items, unselected, false, this.table);
    } finally {
      table.endUpdate();
    }
  }

  private void notifyListeners() {
    for (Runnable runnable : (List<Runnable>) pendingListeners) {
      runnable.run();
    }
  }

  @Nullable
  private BaseCommitNode findFileAt(int offset) {
    List items = table.getRows();
    // indexOf gives -1 when no row is selected, which returns null below.
    int index = items.indexOf(table.getSingleSelectedRow());
    if (index < 0) {
      return null;
    }
    index += offset;

    // Accepts indices 0 to size - 1; an offset past either end yields null.
    if (RangeUtils.isInRange(0, (long) index, items.size() - 1))
      return (BaseCommitNode) items.get(index);
    return null;
  }

  private ControlState createTable(FileListSettings settings, Composite parent) {
    ControlState table = new ControlState(true, parent);

    table.setHeaderVisible(false);
    table.setSingleSelection();
    table.setConfigurer(new ColumnAutoFit());

    table.addColumn(new CommitFileTableModel(this, settings, table));
    table.setVisibleSize(5, 100);
    table.applyColumnStates(new SortSpec[]{CommitTableRenderer.EMPTY_VALUE});

    // The supplier reads emptyMessage at display time, so setCommits changes the text without
    // re-registering.
    table.setEmptyText((Supplier<String>) () -> emptyMessage != null
      ? emptyMessage
      : "Commit files: select 1 commit\nDiff between Commits: select 2 commits");

    new FileLabelProvider(this, "Files", table).install();
    table.applyFunction(new FileNameMatcher(this, false));
    TableDragSource.install(table, 3, FileDropHandler.INSTANCE);

    // The same handler serves selection changes and refreshes, so listeners hear about both.
    Runnable runnable = this::notifyListeners;
    table.addSelectionListener(runnable);
    table.addRefreshListener(runnable);
    return table;
  }

  private void updateEnabled() {
    // The table is enabled exactly when not suspended.
    table.setEnabled(!suspended);
  }
}
