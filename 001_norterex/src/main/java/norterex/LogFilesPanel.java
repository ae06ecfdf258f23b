/*
 * Shows changed files in one of four tables inside a card panel. The commit table is shown in
 * commit mode. Otherwise either the mixed table is shown, or a sash pane holding separate working
 * tree and index tables. reload fills the tables and uses splitByFlags to divide entries between
 * working tree and index. updateLayout then picks the card from the row counts and the
 * separateWtIndex setting. The flags commitMode, mixedSelected and indexSelected decide which
 * table activeTable returns, and most queries go to that table. Callbacks registered through
 * runLater run on each notifyListeners call, except while updating is set.
 */
package norterex;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.Icons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogFilesPanel implements SelectablePanel {
    // Entries are considered equal when they refer to the same file.
    private static final Equivalence ENTRY_EQUALITY = (left, right) -> {
        FileItem leftItem = (FileItem) left;
        FileItem rightItem = (FileItem) right;
        if (leftItem == rightItem) {
            return true;
        }
        // Both casts fail for any file item that is not a RevisionFileEntry; only the working tree and
        // index tables use this equivalence.
        RevisionFileEntry leftEntry = (RevisionFileEntry) leftItem;
        RevisionFileEntry rightEntry = (RevisionFileEntry) rightItem;
        return Objects.equals(leftEntry.getFileRef(), rightEntry.getFileRef());
    };
    /**
     * Callbacks registered by runLater; they run on each notifyListeners call that is not
     * suppressed.
     */
    private final List listeners;
    private final Preferences settings;
    final ChangedFilesPanel context;
    private final CardPanel container;
    private final ControlState commitTable;
    private final ControlState mixedTable;
    private final SashPane placeholder;
    private final ControlState wtTable;
    private final ControlState indexTable;
    /**
     * Persisted under "log.files.git.separateWtIndex" and read by FileView for its checkbox state.
     */
    boolean separateWtIndex;
    /**
     * In the split layout, chooses the index table over the working tree table; in the mixed
     * layout it follows the mode of the single selected row.
     */
    private boolean indexSelected;
    /**
     * True while the mixed card is shown; only showTable assigns it.
     */
    private boolean mixedSelected;
    private boolean commitMode;
    private String commitId;
    /**
     * Set during reload so that selection events fired while tables are refilled do not reach
     * listeners.
     */
    private boolean updating;

    public LogFilesPanel(String contextId, UiState uiState, @NotNull DateFormatFactory dateFormatFactory, ChangedFilesPanel context,
                         Composite parent) {
        this.listeners = new ArrayList();
        this.context = context;
        this.settings = uiState.getTreeState();
        ColumnStateProvider columnStates = uiState.getColumnLayout().getSecond();
        // All four tables share this notifier, so a selection change in any of them notifies the
        // same listeners.
        Runnable notifier = () -> LogFilesPanel.this.notifyListeners();
        this.container = new CardPanel(parent);
        this.container.setData("miratra.border", Boolean.FALSE);
        this.commitTable = CommitFilesTablePanel.buildTable(uiState.getColumnLayout().getSecond().getColumnState("git.log.files.commit"), context, this.container);
        // The supplier reads commitId each time the empty text is needed; before the first reload
        // it falls back to contextId.
        this.commitTable.setEmptyText(() -> this.commitId != null ? this.commitId : contextId);
        this.commitTable.addSelectionListener(notifier);
        this.mixedTable = this.createMixedTable(context, dateFormatFactory, notifier, columnStates, this.container);
        this.mixedTable.setEmptyText(() -> this.commitId != null ? this.commitId : contextId);
        this.placeholder = new SashPane(this.container, SplitFilesPanel.getStyleFlags());
        this.placeholder.setData("miratra.border", Boolean.FALSE);
        // Both branches create the same two tables; only their order of creation under placeholder
        // differs, following workingTreeBeforeIndexProp.
        if (SplitFilesPanel.workingTreeBeforeIndexProp.getValueSynchronized()) {
            this.wtTable = this.createWtTable(context, dateFormatFactory, notifier, columnStates, this.placeholder);
            this.indexTable = this.createIndexTable(context, dateFormatFactory, notifier, columnStates, this.placeholder);
        } else {
            this.indexTable = this.createIndexTable(context, dateFormatFactory, notifier, columnStates, this.placeholder);
            this.wtTable = this.createWtTable(context, dateFormatFactory, notifier, columnStates, this.placeholder);
        }
        Sizes.applyLayout(this.placeholder);
        // This must come last because it calls activeTable and updateLayout, which use all four
        // tables. It also writes the stored value back to the settings.
        this.setSeparateWtIndex(this.settings.getBoolean("log.files.git.separateWtIndex", true));
    }

    @Override
    public boolean isLoading() {
        return this.mixedTable.isDisposed();
    }

    @Override
    public void applyFilter(@NotNull Function fn) {
        this.commitTable.applyFunction(fn);
        this.mixedTable.applyFunction(fn);
        this.wtTable.applyFunction(fn);
        this.indexTable.applyFunction(fn);
    }

    @Override
    public List getRows() {
        return this.activeTable().getRows();
    }

    /**
     * In the split layout, returns the working tree rows followed by the index rows, so an entry
     * placed in both tables by splitByFlags appears twice.
     */
    @Override
    public List getSelection() {
        if (this.commitMode) {
            return this.commitTable.getRows();
        } else if (this.mixedSelected) {
            return this.mixedTable.getRows();
        } else {
            List result = new ArrayList();
            result.addAll(this.wtTable.getRows());
            result.addAll(this.indexTable.getRows());
            return result;
        }
    }

    @Override
    public void setSelection(Set files, boolean scrollIntoView) {
        // When none of the files is among the active table's rows, its selection is cleared rather
        // than left as it was. Listeners are then notified unless the early return is taken.
        ControlState table = this.activeTable();
        if (CollectionUtils.containsAny(files, table.getRows())) {
            if (files.size() > 0) {
                table.setSelectedItems(files, scrollIntoView);
            } else {
                if (table.getRowCount() <= 0) {
                    return;
                }
                table.selectItems(Collections.emptySet());
            }
        } else {
            table.selectItems(Collections.emptySet());
        }
        this.notifyListeners();
    }

    @Override
    public void clearSelection() {
        // Unlike setSelection, this does not call notifyListeners.
        this.activeTable().selectItems(Collections.emptySet());
    }

    @Override
    public void setColumns(MenuFiller menuFiller) {
        // One menu provider is shared by all four tables.
        DefaultMenuProvider selectionActions = new DefaultMenuProvider(menuFiller);
        this.commitTable.setContextMenu(selectionActions);
        this.mixedTable.setContextMenu(selectionActions);
        this.wtTable.setContextMenu(selectionActions);
        this.indexTable.setContextMenu(selectionActions);
    }

    @Override
    public void runTask(Action configure) {
        this.commitTable.addAction(configure);
        this.mixedTable.addAction(configure);
        this.wtTable.addAction(configure);
        this.indexTable.addAction(configure);
    }

    @Override
    public boolean hasFocus() {
        return this.hasFocus(this.activeTable());
    }

    @Override
    public void selectItem(FileItem entry) {
        this.activeTable().selectObject(entry);
        this.notifyListeners();
    }

    @Override
    public List getChildren() {
        return this.activeTable().getSelectedRows();
    }

    @Override
    public Set getControls() {
        Set result = new HashSet();
        result.add(this.commitTable.getControl());
        result.add(this.mixedTable.getControl());
        result.add(this.wtTable.getControl());
        result.add(this.indexTable.getControl());
        return result;
    }

    @Override
    public void runLater(Runnable callback) {
        this.listeners.add(callback);
    }

    @Override
    public int getItemCount() {
        return this.activeTable().getRowCount();
    }

    @Override
    public void setFilterText(@Nullable String pattern) {
        this.commitTable.setFilterText(pattern);
        this.mixedTable.setFilterText(pattern);
        this.wtTable.setFilterText(pattern);
        this.indexTable.setFilterText(pattern);
    }

    @Override
    public void reload(List files, Set selectedFiles, boolean isCommit, boolean isFiltered, String contextName) {
        this.commitId = contextName;
        this.commitMode = isCommit;
        this.updating = true;
        try {
            if (isCommit) {
                TableStyler.setItemsAndFilter(files, selectedFiles, isFiltered, this.commitTable);
                this.updateLayout();
            } else {
                TableStyler.setItemsAndFilter(files, selectedFiles, isFiltered, this.mixedTable);
                // Each list can hold at most every file, so the full size is used as capacity.
                ArrayList wtFiles = new ArrayList(files.size());
                ArrayList indexFiles = new ArrayList(files.size());
                splitByFlags(files, wtFiles, indexFiles);
                HashSet wtSelection = new HashSet(selectedFiles.size());
                HashSet indexSelection = new HashSet(selectedFiles.size());
                splitByFlags(selectedFiles, wtSelection, indexSelection);
                TableStyler.setItemsAndFilter(wtFiles, wtSelection, isFiltered, this.wtTable);
                TableStyler.setItemsAndFilter(indexFiles, indexSelection, isFiltered, this.indexTable);
                this.updateLayout();
            }
        } finally {
            this.updating = false;
        }
    }

    @Override
    @Nullable
    public FileItem getCurrentItem() {
        return (FileItem) this.activeTable().getSingleSelectedRow();
    }

    @Override
    public void refresh() {
        this.commitTable.redraw();
        this.mixedTable.redraw();
        this.wtTable.redraw();
        this.indexTable.redraw();
    }

    @Override
    public void notifyListeners() {
        if (this.updating) {
            return;
        }
        // Keeps indexSelected in step with the mode the single selected mixed row resolves to;
        // when no single row is returned, it stays unchanged.
        if (!this.commitMode && this.mixedSelected) {
            FileItem selection = (FileItem) this.mixedTable.getSingleSelectedRow();
            if (selection != null) {
                this.indexSelected = ChangeStatusInfo.resolveMode(selection, ResetScope.mixed) == ResetScope.index;
            }
        }
        // Iterates over an array copy, so a listener that registers another through runLater while
        // running does not break the loop.
        Runnable[] runnables = (Runnable[]) this.listeners.toArray(new Runnable[0]);
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }

    @Override
    public Control getControl() {
        return this.container;
    }

    @Override
    public void setEnabledState(boolean value) {
        this.setTableActive(value, this.commitTable);
        this.setTableActive(value, this.mixedTable);
        this.setTableActive(value, this.wtTable);
        this.setTableActive(value, this.indexTable);
    }

    @Override
    public void runAfter(Runnable refreshAction) {
        this.commitTable.addRefreshListener(refreshAction);
        this.mixedTable.addRefreshListener(refreshAction);
        this.wtTable.addRefreshListener(refreshAction);
        this.indexTable.addRefreshListener(refreshAction);
    }

    @Override
    @NotNull
    public ResetScope getMode() {
        // E.g. mixed card shown gives mixed; split layout with the index table active gives index;
        // otherwise wt. In commit mode the value still comes from these flags.
        ResetScope result = this.mixedSelected ? ResetScope.mixed : this.indexSelected ? ResetScope.index : ResetScope.wt;
        return result;
    }

    public Action createFileView(ChangeNotifier owner) {
        return new FileView(this, owner);
    }

    /**
     * Priority: commit mode first, then the mixed card, then indexSelected between the two split
     * tables.
     */
    private ControlState activeTable() {
        if (this.commitMode) {
            return this.commitTable;
        } else if (this.mixedSelected) {
            return this.mixedTable;
        } else {
            return this.indexSelected ? this.indexTable : this.wtTable;
        }
    }

    private void setTableActive(boolean value, ControlState managedTable) {
        // setEnabled is called only when the state actually differs.
        if (managedTable.isEnabled() != value) {
            managedTable.setEnabled(value);
        }
    }

    /**
     * The selection is captured before updateLayout may switch cards. In the split layout, the
     * table holding more of the captured items becomes active, with ties going to the working
     * tree; e.g. 1 working tree and 2 index items give indexFirst true. The captured items are
     * then selected again in the now-active table.
     */
    private void setSeparateWtIndex(boolean separate) {
        this.separateWtIndex = separate;
        this.settings.putBoolean("log.files.git.separateWtIndex", separate);
        List currentSelection = this.activeTable().getSelectedRows();
        this.updateLayout();
        if (!this.mixedSelected) {
            List wtItems = new ArrayList();
            List indexItems = new ArrayList();
            splitByFlags(currentSelection, wtItems, indexItems);
            this.applyOrder(indexItems.size() > wtItems.size());
        }
        this.setSelection(new HashSet(currentSelection), true);
    }

    private void updateLayout() {
        // Both split tables empty shows the mixed card. Only the working tree filled maximizes it
        // and makes it active. Only the index filled makes the index active and maximizes it only
        // when hideEmptyWorkingTreeProp is set. Both filled shows both and keeps the active table.
        if (this.separateWtIndex && !this.commitMode) {
            boolean wtEmpty = this.wtTable.getRowCount() == 0;
            boolean indexEmpty = this.indexTable.getRowCount() == 0;
            if (wtEmpty && indexEmpty) {
                this.showTable(true);
            } else {
                this.showTable(false);
                if (indexEmpty) {
                    // Focus is read before setMaximizedControl changes the visible table, and it
                    // is passed on as the force flag.
                    boolean hadFocus = this.hasFocus(this.indexTable);
                    this.placeholder.setMaximizedControl(this.wtTable.getControl());
                    this.applySelection(false, hadFocus);
                } else if (wtEmpty) {
                    boolean hadFocus = this.hasFocus(this.wtTable);
                    this.placeholder.setMaximizedControl(SplitFilesPanel.hideEmptyWorkingTreeProp.getValueSynchronized() ? this.indexTable.getControl() : null);
                    this.applySelection(true, hadFocus);
                } else {
                    this.placeholder.setMaximizedControl(null);
                }
            }
        } else {
            this.showTable(true);
        }
    }

    /**
     * When the target card is already current, the method returns early and skips the selection
     * reset; mixedSelected is still updated first. wasFocused is read before mixedSelected
     * changes, so it refers to the previously active table, and only then is the new active
     * table's selection cleared.
     */
    private void showTable(boolean mixed) {
        Control current = this.container.getCurrentCard();
        if (this.commitMode) {
            if (current == this.commitTable.getControl()) {
                return;
            }
            this.container.showCard(this.commitTable.getControl());
        } else {
            boolean wasFocused = this.hasFocus(this.activeTable());
            this.mixedSelected = mixed;
            if (mixed) {
                if (current == this.mixedTable.getControl()) {
                    return;
                }
                this.container.showCard(this.mixedTable.getControl());
            } else {
                if (current == this.placeholder) {
                    return;
                }
                this.container.showCard(this.placeholder);
            }
            if (wasFocused) {
                this.activeTable().selectItems(Collections.emptySet());
            }
        }
    }

    /**
     * Variant that does not force, used by the split tables' refresh listeners and by
     * setSeparateWtIndex.
     */
    private void applyOrder(boolean indexFirst) {
        this.applySelection(indexFirst, false);
    }

    private void applySelection(boolean indexFirst, boolean force) {
        // indexSelected is set even in the mixed layout; only the table changes below are skipped
        // there.
        this.indexSelected = indexFirst;
        if (!this.separateWtIndex) {
            return;
        }
        if (indexFirst) {
            // The index selection is cleared only when forced or when focus is on the working tree
            // table.
            if (force || this.hasFocus(this.wtTable)) {
                this.indexTable.selectItems(Collections.emptySet());
            }
            this.wtTable.setRows(Collections.emptyList());
        } else {
            if (force || this.hasFocus(this.indexTable)) {
                this.wtTable.selectItems(Collections.emptySet());
            }
            this.indexTable.setRows(Collections.emptyList());
        }
        // Runs at the end; during reload the updating flag makes this a no-op.
        this.notifyListeners();
    }

    private boolean hasFocus(ControlState managedTable) {
        return managedTable.getControl().isFocusControl();
    }

    private ControlState createMixedTable(ChangedFilesPanel context, @NotNull DateFormatFactory dateFormatFactory,
                                         Runnable listener, ColumnStateProvider columnStateProvider, Composite parent) {
        return createTable(ResetScope.mixed, context, dateFormatFactory, listener, columnStateProvider.getColumnState("git.log.files.mixed"), parent);
    }

    private ControlState createWtTable(ChangedFilesPanel context, @NotNull DateFormatFactory dateFormatFactory,
                                       Runnable listener, ColumnStateProvider columnStateProvider, Composite parent) {
        ControlState table = createTable(ResetScope.wt, context, dateFormatFactory, listener,
                columnStateProvider.getColumnState("git.log.files.wt"), parent);
        // A refresh of the working tree table makes it the active split table, and the index
        // table's listener does the same for the index.
        table.addRefreshListener(() -> this.applyOrder(false));
        table.setEquality(ENTRY_EQUALITY);
        FocusGroup.setFocusSubId(table.getControl(), "WtTable");
        return table;
    }

    private ControlState createIndexTable(ChangedFilesPanel context, @NotNull DateFormatFactory dateFormatFactory,
                                          Runnable listener, ColumnStateProvider columnStateProvider, Composite parent) {
        ControlState table = createTable(ResetScope.index, context, dateFormatFactory, listener,
                columnStateProvider.getColumnState("git.log.files.index"), parent);
        table.addRefreshListener(() -> this.applyOrder(true));
        table.setEquality(ENTRY_EQUALITY);
        FocusGroup.setFocusSubId(table.getControl(), "IndexTable");
        return table;
    }

    private static ControlState createTable(ResetScope scope, ChangedFilesPanel context, @NotNull DateFormatFactory dateFormatFactory,
                                                   Runnable listener, ColumnState columnState, Composite parent) {
        // The supplier calls context.getMode at each use, so ExtColumn and
        // RelativeDirectoryRenderer follow the panel's current mode.
        return buildTable(scope, context, () -> context.getMode(), dateFormatFactory,
                listener, columnState, parent);
    }

    private static ControlState buildTable(ResetScope scope, FileColumnSource repoContext,
                                           Supplier modeSupplier, @Nullable DateFormatFactory dateFormatFactory,
                                           Runnable listener, ColumnState columnState, Composite parent) {
        ControlState table = new ControlState(true, parent);
        table.setColumnsMovable(false);
        table.addColumn(FilePathColumn.createNameColumn(scope, WidgetUtils.getDpiFactorOf(parent), repoContext), true, 200);
        table.addColumn(FilePathColumn.createRelativePathColumn(scope, WidgetUtils.getDpiFactorOf(parent), repoContext), false, 500);
        // Index tables use StateColumn, working tree tables WorkTreeStateColumn, and the mixed table
        // ModificationRenderer.
        table.addColumn(scope == ResetScope.index ? new StateColumn() : (scope == ResetScope.wt ? new WorkTreeStateColumn() : new ModificationRenderer()), true, 60);
        table.addColumn(new ExtColumn("Ext.", repoContext, modeSupplier), false);
        // Index tables skip the path, last-changed and size columns, so dateFormatFactory must be
        // non-null only for the working tree and mixed tables.
        if (scope != ResetScope.index) {
            table.addColumn(new PathColumn(), false);
            table.addColumn(new LastChangedColumn("Last Changed On", Assertions.requireNotNull(dateFormatFactory)), false);
        }
        table.addColumn(new RelativeDirectoryRenderer(repoContext, modeSupplier), true, 200);
        table.addColumn(new RenamedPathRenderer(), false, 150);
        if (scope != ResetScope.index) {
            table.addColumn(new SizeColumn(), false);
        }
        table.setVisibleSize(2, 100);
        // Default sort keys are applied first, then the saved column state is added, then the
        // columns are packed.
        table.applyColumnStates(new SortSpec[]{new SortSpec("Name", false), new SortSpec("Relative Directory", false)});
        table.addColumnState(columnState);
        table.packColumns();
        // Drags use FileDropHandler, which allows them only from the Name or Relative Path column.
        TableDragSource.install(table, 3, FileDropHandler.INSTANCE);
        table.addSelectionListener(listener);
        return table;
    }

    // An entry may go to both collections; a non-commit entry stops the split early.
    private static void splitByFlags(Collection files, Collection wtItems, Collection indexItems) {
        for (FileItem candidate : (Collection<FileItem>) files) {
            if (!(candidate instanceof RevisionFileEntry)) {
                return;
            }
            RevisionFileEntry entry = (RevisionFileEntry) candidate;
            if (SplitFilesPanel.canStage(entry)) {
                wtItems.add(entry);
            }
            if (SplitFilesPanel.isTrackedChange(entry)) {
                indexItems.add(entry);
            }
        }
        // Holds only when each entry lands in at least one collection; e.g. 3 entries, one in
        // both, give 4 >= 3. The early return skips this check.
        Assertions.assertTrue(wtItems.size() + indexItems.size() >= files.size());
    }

    /**
     * Checkbox action "Separate Working Tree and Index": switches between the mixed table and the
     * split working tree and index tables. Splitting applies only outside commit mode, so the
     * action is disabled there; the notifier's changes refresh its state.
     */
    static final class FileView extends Action {
        private final LogFilesPanel panel;

        FileView(@NotNull LogFilesPanel panel, @NotNull ChangeNotifier notifier) {
            this.panel = panel;
            this.setActionId(ActionIds.viewSeparateWtAndIndex);
            this.setText("Separate Working Tree and Index");
            this.setImage(Icons.getSmallViewStagedImage());
            this.setDescription("If selected and Index as well as Working Tree changes are available, show them separately.");
            // Notifier changes re-evaluate isEnabled, which tracks the panel's commit mode.
            notifier.addListener(value -> refreshState());
            this.setSelected(panel.separateWtIndex);
            refreshState();
        }

        @Override
        protected void execute() {
            // The new state is the inverse of the checkbox's current state, and it is set on the
            // checkbox only after the panel has switched layouts.
            boolean separate = !isSelected();
            this.panel.setSeparateWtIndex(separate);
            setSelected(separate);
        }

        @Override
        protected boolean isEnabled() {
            return !this.panel.commitMode;
        }
    }
}
