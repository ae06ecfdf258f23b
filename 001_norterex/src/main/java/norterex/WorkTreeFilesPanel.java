/*
 * Builds a split pane with two file tables, one for the working tree and one for the Index, fed
 * from the current RefSelector, with only one table active at a time. Each update rebuilds the
 * rows of both tables, restores the old selection by matching path strings and then picks which
 * table is active and whether the Index table is shown at all. Focus changes, filter changes and
 * setSelection all lead back to update or setIndexMode. Registered listeners run after every
 * selection change, refresh and mode switch. getState packages the active table's selection
 * together with sets computed during the rebuild.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WorkTreeFilesPanel {

    /**
     * Runnables run by runRefreshListeners; both tables' selection and refresh events,
     * setIndexMode and selectPaths all trigger them.
     */
    private final List listeners = new ArrayList<>();
    private final ChangedFilesFilterController host;
    private final SelectionState3 sections;
    private final Composite container;
    /**
     * Read by ChangesRenderer.drawRow when it appends status details.
     */
    final DateFormatProvider options;
    private final FilterPanel nameFilter;
    private final SashPane panel;
    private final ControlState workingTree;
    private final Control treeControl;
    private final ControlState indexTree;
    private final RepositoryStateBanner searchField;
    private final PanelSwitcher scroller;
    /**
     * rebuildItems gives it the row counts of both tables and setIndexMode gives it the requested
     * mode; focus handlers apply it and flushPending only acts while it reports enabled.
     */
    private final SizedToggleState refreshGate;
    /**
     * Empty-table text of the working-tree table, rebuilt by updateStatusText on every rebuild.
     */
    private String statusText;
    @Nullable
    private StatusEntry selectedNode;
    @Nullable
    private RefSelector selection;
    /**
     * Selects the active table in getActiveTree; getState reports its negation as the
     * filter-active flag.
     */
    private boolean showIndex;
    /**
     * Paths of every entry with a non-null status other than UNCHANGED or CONFLICTED, replaced by
     * filterByStatus on each rebuild.
     */
    private Set knownNames;
    /**
     * Paths of modified working-tree rows plus the old paths of their link targets, replaced on
     * each rebuild.
     */
    private Set directoryPaths;
    /**
     * Set by filterByStatus to whether any entry had CONFLICTED status.
     */
    private boolean hasUntracked;

    /**
     * Returns true for MISSING, MODIFIED, AS_INDEX and UNTRACKED; null or any other value gives
     * false.
     */
    public static boolean isStatusShown( @Nullable WorkTreeFileStatus w ) {
        if( w == WorkTreeFileStatus.MISSING || w == WorkTreeFileStatus.MODIFIED || w == WorkTreeFileStatus.AS_INDEX ) {
            return true;
        }
        if( w == WorkTreeFileStatus.UNTRACKED ) {
            return true;
        }
        return false;
    }

    /**
     * Only MODIFIED counts; null gives false.
     */
    public static boolean isConflict( @Nullable WorkingTreeStatus u ) {
        if( u == WorkingTreeStatus.MODIFIED ) {
            return true;
        }
        return false;
    }

    public WorkTreeFilesPanel( ControlLayouter _parent, TreeStateFactory tree, final ChangedFilesFilterController stateSource, SelectionState3 _sections, Preferences _reloadBus, @NotNull DateFormatProvider _options ) {
        // Empty sets let getState work before the first update.
        knownNames = Collections.emptySet();
        directoryPaths = Collections.emptySet();
        host = stateSource;
        sections = _sections;
        container = _parent.getContainer();
        options = _options;

        final FileListSettings currentStyle = FileListSettings.forWtFiles( _reloadBus );

        Control filterControl = stateSource.createControl( container );
        stateSource.addSelectionListener( (Consumer<MenuBuilder>) menu -> currentStyle.populateMenu( menu ) );
        // Rows are matched by their tree ref; editing the name filter runs update(false), which
        // keeps the selection by path but skips the tree refresh.
        nameFilter = new FilterPanel( container, tree, (Function<RevisionFileEntry, FsPath>)entry -> entry.getTreeRef(), () -> update( false ) );
        scroller = new PanelSwitcher( container, () -> refreshTree() );
        searchField = (RepositoryStateBanner)scroller.addItem( new RepositoryStateBanner() );
        panel = new SashPane( scroller.getComposite(), SplitFilesPanel.getStyleFlags() );
        panel.setData( "miratra.border", Boolean.FALSE );

        _parent.layoutControl( (Consumer<GridBuilder>) layout -> {
            layout.addGapColumn();
            layout.addDefaultColumnFixed();
            layout.addControl( filterControl, layout.lastRowIndex(), 0, Alignment.FILL, Alignment.BEGIN );
            layout.addControl( nameFilter.getContainer(), layout.lastRowIndex(), 2 );
        }, scroller.wrapControl( panel, false ) );
        BorderedPanel panel0 = BorderedPanel.withBorderOrDefault( panel );
        // The working tree sits in the first bordered panel; its content composite becomes
        // treeControl, which the sash maximizes whenever the Index table is empty.
        workingTree = createTree( ResetScope.wt, currentStyle, panel0.getBorderComposite() );
        treeControl = panel0.getContentComposite();

        nameFilter.attachControl( workingTree.getControl() );

        BorderedPanel panel1 = BorderedPanel.withBorderOrDefault( panel );
        indexTree = createTree( ResetScope.index, currentStyle, panel1.getBorderComposite() );
        panel1.getContentComposite();
        refreshGate = new SizedToggleState();
        // Focus on either table makes it the active one before the gate is applied, so clicks
        // switch modes without an explicit call.
        workingTree.addFocusListener( () -> {
            setIndexMode( false, false);
            refreshGate.apply();
        } );
        indexTree.addFocusListener( () -> {
            setIndexMode( true, false );
            refreshGate.apply();
        } );

        // Fills statusText with "No files" before the empty-text supplier can read it.
        updateStatusText( false, false, false);
        workingTree.setEmptyText( () -> statusText );

        // Filter changes rebuild both tables and then refresh the active one.
        stateSource.addChangeHandler( () -> {
            update( false );
            refreshTree();
        } );
        // The Index table starts hidden; rebuildItems un-maximizes the pane once it finds Index
        // rows.
        panel.setMaximizedControl( treeControl );
    }

    public void dispose() {
        scroller.refreshItems();
        container.dispose();
        selectedNode = null;
        selection = null;
        knownNames = Collections.emptySet();
        directoryPaths = Collections.emptySet();
    }

    public Control getControl() {
        return container;
    }

    /**
     * Stores the directory scope and selector first, because update reads both; update(true) may
     * also refresh the tree. The banner then gets the selector's repository, or null.
     */
    public void setSelection( @Nullable StatusEntry listener, @Nullable RefSelector selection ) {
        selectedNode = listener;
        this.selection = selection;
        update( true );
        searchField.setRepository( selection != null ? selection.getRepository() : null );
    }

    public void addListener( Runnable listener ) {
        listeners.add( listener );
    }

    /**
     * Everything comes from the active table and from the sets built in the last rebuild; the
     * table's focus is read at call time.
     */
    @NotNull
    public FileSet getState() {
        ControlState table = getActiveTree();
        boolean focctl = table.getControl().isFocusControl();
        return new FileSet( table.getSelectedRows(), selectedNode, knownNames, directoryPaths, !showIndex, hasUntracked, focctl );
    }

    /**
     * With no single selection and at least one row, it selects and returns the first row and
     * ignores the offset. Otherwise it moves by the offset; for example with 5 rows, the last one
     * selected and offset 1, index 5 is out of range, so null is returned and the selection stays.
     */
    @Nullable
    public RevisionFileEntry selectRelative( int offset ) {
        ControlState table = getActiveTree();
        if( table.getSingleSelectedRow() == null && table.getRows().size() > 0 ) {
            table.selectFirst();
            return (RevisionFileEntry)table.getSingleSelectedRow();
        }
        else {
            RevisionFileEntry entry = getItemAtOffset( offset, table );
            if( entry != null ) {
                table.setSelectedItems( Collections.singleton( entry ), true);
            }
            return entry;
        }
    }

    /**
     * Deselects all rows of the active table.
     */
    public void clearSelection() {
        getActiveTree().setSelectedItems( Collections.emptySet(), false );
    }

    public void setItems( Action indexAction, Action wtAction ) {
        indexTree.addActivateAction( indexAction );
        workingTree.addActivateAction( wtAction );
    }

    public void setFilters( MenuFiller indexFilter, MenuFiller wtFilter ) {
        indexTree.addRowAction( indexFilter );
        workingTree.addRowAction( wtFilter );
    }

    public void setSearch( ActionRegistry model ) {
        searchField.bindActions( model );
    }

    public void refreshTree() {
        getActiveTree().attachHelper();
    }

    /**
     * When the active table has focus and neither table is maximized, so both are visible, focus
     * jumps to the other table and its first row; otherwise the active table only re-attaches its
     * helper.
     */
    public void refreshOrSwitch() {
        ControlState table = getActiveTree();
        if( isFocused( table ) && panel.getMaximizedControl() == null ) {
            setIndexMode( !(showIndex), false);
            getActiveTree().selectFirst();
        }
        else {
            table.attachHelper();
        }
    }

    public void flushPending() {
        if( refreshGate.isEnabled() ) {
            ensureSelection();
        }
    }

    public void addRefreshListener( Runnable r ) {
        workingTree.addRefreshListener( r );
        indexTree.addRefreshListener( r );
    }

    /**
     * Adds the action to both tables.
     */
    public void removeFilter( Action action ) {
        workingTree.addAction( action );
        indexTree.addAction( action );
    }

    /**
     * When the Index has rows but none is selected, the Index becomes active and its first row is
     * selected.
     */
    private void ensureSelection() {
        if( indexTree.getRowCount() != 0 && indexTree.getSelectedRows().size() <= 0 ) {
            setIndexMode( true, false);
            indexTree.selectFirst();
        }
    }

    /**
     * Snapshots of rows and selection are taken before rebuildItems replaces them, so the
     * selection can be carried over and the sections can compare the old rows with the new.
     */
    private void update( boolean _selectionChanged ) {
        boolean selectionChanged = _selectionChanged;
        // Rows are rebuilt as new objects, so old and new rows are matched by the string form of
        // their path.
        Function function = (Function<RevisionFileEntry, String>)entry -> String.valueOf( entry.getPath() );

        List wtRowsBefore = workingTree.getRows();
        List indexRowsBefore = indexTree.getRows();

        ControlState table = getActiveTree();
        List rows = table.getRows();
        Set selected = new HashSet( table.getSelectedRows() );
        boolean selectionVisible = table.isSelectionVisible();

        rebuildItems();
        // The active table is looked up again because rebuildItems may switch it; the old rows and
        // selection still come from the table that was active before.
        Set matches = Selections.selectMatching( rows, selected, getActiveTree().getRows(), function );
        selectPaths( matches, selectionVisible );
        sections.updateFromChanges( wtRowsBefore, indexRowsBefore, workingTree.getRows(), indexTree.getRows(), function );
        // A tree refresh happens only for an outside selection change while the working tree is
        // visible and the sections are enabled.
        if( selectionChanged && workingTree.getControl().isVisible() && sections.isEnabled() ) {
            refreshTree();
        }
    }

    /**
     * Selects the given rows when any of them is still present, and otherwise selects the first
     * row; listeners run afterwards. The early return on an empty table skips that notification.
     */
    private void selectPaths( Set paths, boolean _selectionChanged) {
        boolean selectionChanged0 = _selectionChanged;
        ControlState table = getActiveTree();
        if( CollectionUtils.containsAny( paths, (Collection)table.getRows() ) ) {
            if( paths.size() > 0 ) {
                table.setSelectedItems( paths, selectionChanged0 );
            }
            else {
                if( table.getRowCount() <= 0 ) {
                    return;
                }
                table.selectFirst();
            }
        }
        else {
            table.selectFirst();
        }
        runRefreshListeners();
    }

    private void rebuildItems() {
        // Without a selector both tables are rebuilt from an empty list.
        List selectedItems = this.selection != null ? (List)this.selection.getEntries() : Collections.emptyList();
        List visibleItems = filterByStatus( selectedItems, host.hasMultipleSelected() );
        Predicate showAction = nameFilter.createFilter();

        // The Index entries above are not scoped to the selected directory; only this working-tree
        // list is scoped, split, name-filtered, visibility-filtered and sorted.
        Pair cs = collectItems( selectedItems, this.selectedNode, host, showAction);
        List wtItems = (List)cs.first;
        Set names = (Set)cs.second;
        // For example, no selection, a non-root directory and an active name filter give "No
        // locally changed files below the selected directory match the file name filter".
        boolean textChanged = updateStatusText( host.isNoneSelected(), this.selectedNode != null && (!(this.selectedNode.getPath().isRoot())), showAction != null );
        // Taken before the new rows are set, so it reflects the previous contents.
        boolean wasEmpty = workingTree.getRowCount() +this.indexTree.getRowCount() == 0;

        TableStyler.setItemsAndFilter( wtItems, names, false, workingTree);
        this.indexTree.setRows( visibleItems, false, false);
        // The empty text only shows on an empty table, so a redraw is needed only then.
        if( textChanged && workingTree.getRowCount() == 0 ) {
            workingTree.redraw();
        }
        refreshGate.setSize( wtItems.size(), visibleItems.size() );

        boolean wtEmpty = wtItems.isEmpty();
        // With no Index rows, the working tree becomes active and maximized. With Index rows but
        // no working-tree rows, the Index becomes active. When both were empty before and a new
        // working-tree row has an owner, the working tree becomes active. Otherwise the mode is
        // kept. The force flag moves the helper when the table being left had focus.
        if( visibleItems.isEmpty() ) {
            setIndexMode( false, isFocused( indexTree ) );
            panel.setMaximizedControl( treeControl );
        }
        else {
            panel.setMaximizedControl( null );
            if( wtEmpty ) {
                setIndexMode( true, isFocused( workingTree ) );
            }
            else if( wasEmpty && hasConflicts( wtItems ) ) {
                setIndexMode( false, isFocused( indexTree ) );
            }
        }

        directoryPaths = new HashSet<>();

        // Records the path of every modified working-tree row, plus the old path of its
        // link target if it has one.
        for (RevisionFileEntry entry : (List<RevisionFileEntry>) wtItems) {
            if( isModified( entry ) ) {
                directoryPaths.add( entry.getPath() );
                Target change = entry.getLink();
                RenameInfo commitTarget = change != null ? change.getTarget() : null;
                if( commitTarget != null ) {
                    directoryPaths.add( commitTarget.getOldPath() );
                }
            }
        }
    }

    /**
     * True when the name status is shown by isStatusShown or the status counts as a conflict under
     * isConflict.
     */
    private boolean isModified( RevisionFileEntry ep1 ) {
        if( isStatusShown( ep1.getNameRef() ) ) {
            return true;
        }
        return isConflict( ep1.getStatus() );
    }

    /**
     * Returns whether the text differs from the previous one, which tells rebuildItems to redraw.
     */
    private boolean updateStatusText( boolean no_locally_changed_files, boolean below_the_selected_directory, boolean no_file_name_filter ) {
        StringBuilder sb = new StringBuilder();
        sb.append( "No " );
        if( no_locally_changed_files ) {
            sb.append( "locally changed " );
        }
        sb.append( "files" );
        if( below_the_selected_directory ) {
            sb.append( " below the selected directory" );
        }
        if( no_file_name_filter ) {
            sb.append( " match the file name filter" );
        }
        String oldText = statusText;
        statusText = sb.toString();
        boolean out = !Objects.equals( oldText, statusText );
        return out;
    }

    /**
     * Returns a pair: the sorted first list from findAction after visibility filtering, and the
     * set of second-list name-filter matches, which is empty when no name filter is set.
     */
    private Pair collectItems( @NotNull Collection entries, @Nullable StatusEntry selectedNode, ChangedFilesFilterController filterSource, @Nullable Predicate showAction0 ) {
        Predicate<RevisionFileEntry> showAction = showAction0;
        List entriesClone = applyScope( entries, selectedNode );
        ArrayList indexEntries = new ArrayList();
        ArrayList wtEntries = new ArrayList();
        filterSource.findAction( entriesClone, indexEntries, wtEntries );
        Set items2 = Collections.emptySet();
        if( showAction != null ) {
            filterItems( showAction, indexEntries, wtEntries );
            items2 = new HashSet( wtEntries );
        }
        List items1 = filterVisibleItems( indexEntries );
        return new Pair( CollectionUtils.sortedCopy(items1, RefEntryPathComparator.INSTANCE), items2 );
    }

    /**
     * Duplicates are removed through a set, and the first list keeps its own order followed by new
     * matches; for example, if [a,b] and [b,c] all match, the first list becomes [a,b,c]. The
     * second list's new order comes from a HashSet, so it is unspecified.
     */
    private void filterItems( @NotNull Predicate _actions, List _indexEntries, List _wtEntries) {
        Predicate show = _actions;
        List source = _indexEntries;
        List filtered1 = new ArrayList();
        Set items1 = new HashSet();
        Set items2_unchanged = new HashSet();
        for (RevisionFileEntry entry : (List<RevisionFileEntry>) source) {
            if (show.test(entry)) {
                filtered1.add(entry);
                items1.add(entry);
            }
        }
        for (RevisionFileEntry entry : (List<RevisionFileEntry>) _wtEntries) {
            if (show.test(entry)) {
                if (items1.add(entry)) {
                    filtered1.add(entry);
                }
                items2_unchanged.add(entry);
            }
        }
        // the first list receives all matches of both lists, the second only its own matches
        CollectionUtils.replaceContents(source, filtered1);
        _wtEntries.clear();
        _wtEntries.addAll(items2_unchanged);
    }

    /**
     * Keeps entries with a non-null status other than UNCHANGED and CONFLICTED. Recursive
     * non-local links are skipped unless several items are selected, but their paths are still
     * recorded in knownNames. As side effects, it replaces knownNames and sets hasUntracked.
     */
    private List filterByStatus( List entries, boolean _hasMultipleSelected) {
        List source = entries;
        List filtered0 = new ArrayList();
        Set items0 = new HashSet();
        boolean hasConflicts0 = false;
        for (RevisionFileEntry entry : (List<RevisionFileEntry>) source) {
            IndexStatus status = entry.getKeyRef();
            // A conflict is recorded even though such entries are never kept.
            if( status == IndexStatus.CONFLICTED ) {
                hasConflicts0 = true;
            }
            if( status != null && status != IndexStatus.UNCHANGED && status != IndexStatus.CONFLICTED) {
                Target link = entry.getLink();
                items0.add( entry.getPath() );
                if( !_hasMultipleSelected && link != null && link.isRecursive() && !(link.isLocal()) ) {
                    continue;
                }
                filtered0.add( entry );
            }
        }
        knownNames = Collections.unmodifiableSet( items0);
        hasUntracked = hasConflicts0;
        return filtered0;
    }

    /**
     * A null or root node keeps every entry; otherwise only entries for which the node path's
     * isStrictlyUnder check passes. A new list is always returned, so callers may change it.
     */
    private List applyScope( Collection entries, @Nullable StatusEntry selectedNode ) {
        FsPath path = selectedNode != null ? selectedNode.getPath() : FsPath.ROOT;
        if( path.isRoot() ) {
            return new ArrayList<>( entries );
        }
        else {
            List filtered = new ArrayList( entries.size() );
            for (RevisionFileEntry entry : (Collection<RevisionFileEntry>) entries) {
                if( path.isStrictlyUnder( entry.getPath() ) ) {
                    filtered.add( entry );
                }
            }
            return filtered;
        }
    }

    /**
     * True as soon as any entry has a non-null owner; an empty list gives false.
     */
    private boolean hasConflicts( List entries ) {
        for (RevisionFileEntry entry : (List<RevisionFileEntry>) entries) {
            if( entry.getOwner() != null ) {
                return true;
            }
        }
        return false;
    }

    private boolean isFocused( ControlState table ) {
        return table.getControl().isFocusControl();
    }

    /**
     * Entering one mode hands the helper to the target table when forced or when the other table
     * has focus, and clears the other table's selection so that only one table has selected rows.
     */
    private void setIndexMode( boolean fromSidebar, boolean force) {
        boolean fromSidebar0 = fromSidebar;
        showIndex = fromSidebar0;
        refreshGate.setRequested( fromSidebar0 );
        if( fromSidebar0 ) {
            if( force || isFocused( workingTree ) ) {
                indexTree.attachHelper();
            }
            workingTree.selectItemsAuto( (Collection)Collections.emptyList() );
        }
        else {
            if( force || isFocused( indexTree ) ) {
                workingTree.attachHelper();
            }
            indexTree.selectItemsAuto( (Collection)Collections.emptyList() );
        }
        runRefreshListeners();
    }

    private void runRefreshListeners() {
        for (Runnable listener : (List<Runnable>) listeners) {
            listener.run();
        }
    }

    private ControlState getActiveTree() {
        return showIndex ? indexTree : workingTree;
    }

    /**
     * Returns null when no single row is selected. For example, with 3 rows and index 1 selected,
     * offset -1 gives row 0, while offset 2 gives index 3, which is out of range, so null.
     */
    @Nullable
    private RevisionFileEntry getItemAtOffset( int offset, ControlState table ) {
        List rows = table.getRows();
        int index = rows.indexOf( (RevisionFileEntry)table.getSingleSelectedRow() );
        if( index < 0 ) {
            return null;
        }
        int index1 = index + offset;
        return RangeUtils.isInRange( 0L, index1, rows.size() - 1  ) ? (RevisionFileEntry)rows.get( index1 ) : null;
    }

    private ControlState createTree( final ResetScope mode, @NotNull final FileListSettings settings, Composite parent ) {
        // Only the two table scopes are supported, since the renderer and the label branch on
        // exactly these.
        Assertions.assertTrue( mode == ResetScope.index || mode == ResetScope.wt );
        ControlState table = new ControlState( true, parent );

        table.setHeaderVisible( false );
        table.setAutoSizeColumns( false );
        table.setConfigurer(new ColumnAutoFit());
        // The single column is drawn by a ChangesRenderer bound to this panel and scope.
        table.addColumn( new ChangesRenderer( this, settings, table, mode));
        table.setVisibleSize( 2, 100 );
        table.setDefaultColumnWidths();
        table.applyColumnStates( new SortSpec[]{CommitTableRenderer.EMPTY_VALUE} );

        new ChangeLabelRenderer( this, (mode == ResetScope.wt) ? "Working tree" : "Index", table, mode).install();
        TableDragSource.install( table, 3, FileDropHandler.INSTANCE );
        table.applyFunction(new PatternPredicateFactory( this, false ) );
        // Both selection changes and table refreshes notify the panel's listeners.
        Runnable r = () -> runRefreshListeners();
        table.addSelectionListener( r );
        table.addRefreshListener( r );
        return table;
    }

    /**
     * An entry is dropped only when it cannot be staged and the host's file filter also hides it.
     */
    @NotNull
    private List filterVisibleItems( List entries ) {
        ListFilterModel filter = host.getFileFilter();
        List filtered = new ArrayList( entries.size() );
        for (RevisionFileEntry entry : (List<RevisionFileEntry>) entries) {
            if( !SplitFilesPanel.canStage( entry ) && !filter.isVisible( entry ) ) {
                continue;
            }
            filtered.add( entry );
        }
        return filtered;
    }
}
