/*
 * Puts a ControlState table of commit files behind the SelectablePanel interface. create builds
 * the table through buildTable and gives it an empty-table text telling the user how many commits
 * to select. Most interface methods pass straight through to the table. reload swaps in new rows
 * and a new selection between beginUpdate and endUpdate, and stores the tab title, which then
 * replaces the default empty text.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitFilesTablePanel implements SelectablePanel {
    private final ControlState table;
    /**
     * Tab title from the last reload. While it is null, an empty table shows the label given to
     * the constructor.
     */
    private String title;

    public static SelectablePanel create(ColumnState columnState,
                                         FileColumnSource source,
                                         Composite parent) {
        ControlState table = buildTable(columnState, source, parent);
        return new CommitFilesTablePanel(
                table,
                "Commit files: select 1 commit\nDiff between commits: select 2 commits"
        );
    }

    /**
     * Builds six columns: name, relative path, modification, relative directory, renamed path and
     * extension. The third argument, where given, is the width. The boolean passed to addColumn is
     * false only for the relative path and extension columns. The default sort is by Name, then by
     * Relative Directory.
     */
    public static @NotNull ControlState buildTable(ColumnState columnState,
                                                    final FileColumnSource source,
                                                    Composite parent) {
        // The relative-directory and extension columns use the index scope, while the name and
        // relative-path columns use mixed.
        final ResetScope indexMode = ResetScope.index;
        ControlState table = new ControlState(true, parent);
        table.setHeaderVisible(false);
        table.addColumn(
                FilePathColumn.createNameColumn(
                        ResetScope.mixed,
                        WidgetUtils.getDpiFactorOf(parent),
                        source
                ),
                true,
                200
        );
        table.addColumn(
                FilePathColumn.createRelativePathColumn(
                        ResetScope.mixed,
                        WidgetUtils.getDpiFactorOf(parent),
                        source
                ),
                false,
                500
        );
        table.addColumn(new ModificationRenderer(), true, 60);
        table.addColumn(
                new RelativeDirectoryRenderer(
                        source,
                        () -> indexMode
                ),
                true,
                200
        );
        table.addColumn(new RenamedPathRenderer(), true, 150);
        table.addColumn(
                new IndexedRowLabel("Ext.", source, indexMode),
                false
        );
        table.setVisibleSize(5, 100);
        table.applyColumnStates(new SortSpec[]{
                new SortSpec("Name", false),
                new SortSpec("Relative Directory", false)
        });
        // Saved column state is applied after the default sort, so it can override it.
        table.addColumnState(columnState);
        // Rows can be dragged out as a move or a copy, handled by FileDropHandler.
        TableDragSource.install(
                table,
                DND.DROP_MOVE | DND.DROP_COPY,
                FileDropHandler.INSTANCE
        );
        return table;
    }

    private CommitFilesTablePanel(@NotNull ControlState table, String label) {
        this.table = table;
        // The supplier is read each time the empty text is needed, so a title set by a later
        // reload takes effect without setting the text again.
        this.table.setEmptyText((Supplier<String>) () -> title != null ? title : label);
    }

    @Override
    public boolean isLoading() {
        return this.table.isDisposed();
    }

    @Override
    public void applyFilter(@NotNull Function label) {
        this.table.applyFunction(label);
    }

    @Override
    public List getRows() {
        return this.table.getRows();
    }

    @Override
    public List getSelection() {
        return this.table.getRows();
    }

    /**
     * An empty selection leaves the current selected items unchanged. Either way, the contents are
     * reset and a selection event is fired.
     */
    @Override
    public void setSelection(Set selection, boolean scroll) {
        if (selection.size() > 0) {
            this.table.setSelectedItems(selection, scroll);
        }
        this.table.resetContents();
        this.table.fireSelectionEvent();
    }

    @Override
    public void clearSelection() {
        // Clears the selection by selecting an empty set.
        this.table.selectItems(Collections.emptySet());
    }

    @Override
    public void setColumns(MenuFiller filter) {
        this.table.setContextMenu(new DefaultMenuProvider(filter));
    }

    @Override
    public void runTask(Action action) {
        this.table.addAction(action);
    }

    @Override
    public boolean hasFocus() {
        return this.table.getControl().isFocusControl();
    }

    @Override
    public void selectItem(FileItem item) {
        this.table.selectObject(item);
    }

    @Override
    public void runLater(Runnable listener) {
        this.table.addDataListener(listener);
    }

    @Override
    public void runAfter(Runnable listener) {
        this.table.removeChangeListener(listener);
    }

    /**
     * Returns the table's selected rows.
     */
    @Override
    public List getChildren() {
        return this.table.getSelectedRows();
    }

    @Override
    public void setFilterText(@Nullable String text) {
        this.table.setFilterText(text);
    }

    @Override
    public void reload(List items,
                         Set selection,
                         boolean wasRefresh,
                         boolean filterChanged,
                         String tabTitle) {
        // Callers must pass wasRefresh as true; Assertions.assertTrue checks it.
        Assertions.assertTrue(wasRefresh);
        this.title = tabTitle;
        this.table.beginUpdate();
        try {
            TableStyler.setItemsAndFilter(items, selection, filterChanged, this.table);
        } finally {
            this.table.endUpdate();
        }
    }

    @Override
    public @Nullable FileItem getCurrentItem() {
        // The single selected row is cast to FileItem, so the table's rows must be FileItems.
        return (FileItem) this.table.getSingleSelectedRow();
    }

    @Override
    public void refresh() {
        this.table.redraw();
    }

    @Override
    public void notifyListeners() {
        this.table.fireSelectionEvent();
    }

    @Override
    public Control getControl() {
        return this.table.getControl();
    }

    @Override
    public void setEnabledState(boolean active) {
        // setEnabled is called only when the requested state differs from the current one.
        if (this.table.isEnabled() != active) {
            this.table.setEnabled(active);
        }
    }

    @Override
    public Set getControls() {
        // A set holding just the table's control.
        return Collections.singleton(this.table.getControl());
    }

    @Override
    public int getItemCount() {
        return this.table.getRowCount();
    }

    @Override
    public @NotNull ResetScope getMode() {
        throw new IllegalStateException();
    }
}
