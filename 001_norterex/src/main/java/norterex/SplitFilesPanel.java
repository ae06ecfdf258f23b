/*
 * Shows a project's changed files either in one mixed table or in a sash pane that holds a working
 * tree table and an index table, with a card panel switching between the two views. Most
 * FileListModel calls go only to whichever table getActiveTable picks, while listeners, filters,
 * row mappers and tasks go to all three tables. updateSelection gives every item to the mixed
 * table and splits the items between the two split tables; updateSplitLayout then picks the card
 * and the active side. The flags splitEnabled, mixedMode and indexActive together decide the
 * active table, and updating holds back the whenDone listeners during a batch update.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "Files" table/tree tab for Git using split Working Tree and Index tables
 */
public final class SplitFilesPanel implements FileListModel {

  private static final BooleanProperty verticalProp = new SplitVerticalProp();
  public static final BooleanProperty workingTreeBeforeIndexProp = new SplitWorkingTreeFirstProp();
  public static final BooleanProperty hideEmptyWorkingTreeProp = new SplitHideEmptyWtProp();

  /**
   * The orientation comes from verticalProp and is always combined with SWT.SMOOTH; the
   * constructor passes the result to the sash pane.
   */
  public static int getStyleFlags() {
    return (verticalProp.getValueSynchronized() ? SWT.VERTICAL : SWT.HORIZONTAL) |
           SWT.SMOOTH;
  }

  /**
   * Decides whether an entry goes to the working tree table. For example, an entry with index
   * status ADDED, no working tree state and status UNCHANGED gives false, so it appears only in
   * the index table.
   */
  public static boolean canStage(@NotNull final DetailedEntry change) {
    // Any index status other than MODIFIED, ADDED or REMOVED, null included, makes the entry
    // stageable.
    if (!isTrackedChange(change))
      return true;
    
    final WorkTreeFileStatus state = change.getNameRef();
    // At this point the entry is tracked, so an AS_INDEX entry lands only in the index table.
    if (state == WorkTreeFileStatus.AS_INDEX)
      return false;
    
    // A deletion can still be staged unless the index already records the file as REMOVED.
    if (state == WorkTreeFileStatus.DELETED)
      return change.getKeyRef() != IndexStatus.REMOVED;
    
    // With no working tree state, only a status other than UNCHANGED keeps the entry stageable.
    if (state == null)
      return change.getStatus() != WorkingTreeStatus.UNCHANGED;

    return true;
  }

  /**
   * True only for MODIFIED, ADDED or REMOVED; a null status gives false. Entries for which this is
   * true go to the index table.
   */
  public static boolean isTrackedChange(@NotNull final DetailedEntry change) {
    final IndexStatus status = change.getKeyRef();
    return (status == IndexStatus.MODIFIED) || (status == IndexStatus.ADDED) || (status == IndexStatus.REMOVED);
  }

  /**
   * The constructor reads this key back with a default of true, and setSplitEnabled writes it
   * again on every change.
   */
  public static void storeSeparateWtIndex(final boolean split, final Preferences settings) {
    settings.putBoolean("project.files.git.separateWtIndex", split);
  }

  /**
   * Runnables registered through whenDone. Duplicates are kept, so a listener added twice runs
   * twice.
   */
  private final List listeners = new ArrayList();
  private final ChangesCompareView stateListener;
  private final Preferences settings;
  private final CardPanel cardPanel;
  private final ChangesTreeView mixedPane;
  private final SashPane splitPane;
  private final ChangesTreeView wtTable;
  private final ChangesTreeView indexTable;
  /**
   * Package-private so that SelectionHandler can read it. It is not the same as !mixedMode,
   * because split mode still shows the mixed card when both split tables are empty.
   */
  boolean splitEnabled;
  private boolean indexActive;
  private boolean mixedMode;
  /**
   * True only inside updateSelection; the tables' own data and selection events then reach
   * notifyUpdated without running the listeners.
   */
  private boolean updating;

  public SplitFilesPanel(final TreeFactory treeFactory, final ChangesCompareView stateListener, final DateFormatFactory displayContext, final UiState context, final Composite parent) {
    this.stateListener = stateListener;
    settings = context.getTreeState();

    final ColumnStateProvider messages = context.getColumnLayout().getSecond();
    // Given to every table as a data and selection listener, so a change in any of the three
    // notifies the whenDone listeners.
    final Runnable listener = () -> notifyUpdated();
    cardPanel = new CardPanel(parent);
    cardPanel.setData("miratra.border", Boolean.FALSE);
    mixedPane = createMixedTable(treeFactory, displayContext, messages, listener, cardPanel);
    splitPane = new SashPane(cardPanel, getStyleFlags());
    splitPane.setData("miratra.border", Boolean.FALSE);
    // The table created first becomes the first child of splitPane; both branches assign both
    // final table fields.
    if (workingTreeBeforeIndexProp.getValueSynchronized()) {
      wtTable = createWorktreeTable(treeFactory, displayContext, messages, listener, splitPane);
      indexTable = createIndexTable(treeFactory, displayContext, messages, listener, splitPane);
    } else {
      indexTable = createIndexTable(treeFactory, displayContext, messages, listener, splitPane);
      wtTable = createWorktreeTable(treeFactory, displayContext, messages, listener, splitPane);
    }
    Sizes.apply(splitPane);
    
    // This must run last because it uses all three tables. It also writes the loaded value back
    // through storeSeparateWtIndex.
    setSplitEnabled(settings.getBoolean("project.files.git.separateWtIndex", true));
  }

  // =====================================================================================================
  //  FileListModel implementation

  @Override
  public boolean isLoaded() {
    return wtTable.isLoaded();
  }

  @Override
  public void setRowMapper(Function mapper) {
    mixedPane.setRowMapper(mapper);
    wtTable.setRowMapper(mapper);
    indexTable.setRowMapper(mapper);
  }

  @Override
  public List getItems() {
    return getActiveTable().getItems();
  }
  
  @Override
  public void setItems(Collection items, boolean clearState) {
    // Only the active table receives the items; the notification is skipped while updateSelection
    // is running.
    getActiveTable().setItems(items, clearState);
    notifyUpdated();
  }

  @Override
  public void refresh() {
    getActiveTable().refresh();
  }

  @Override
  public void addListener(MenuFiller filter) {
    mixedPane.addListener(filter);
    wtTable.addListener(filter);
    indexTable.addListener(filter);
  }

  @Override
  public void runTask(Action selectionChangeHandler) {
    mixedPane.runTask(selectionChangeHandler);
    wtTable.runTask(selectionChangeHandler);
    indexTable.runTask(selectionChangeHandler);
  }

  @Override
  public void addNode(ReadOnlyVcsNode newFile) {
    getActiveTable().addNode(newFile);
  }

  @Override
  public List getSelectedItems() {
    return getActiveTable().getSelectedItems();
  }

  @Override
  public Set getSelectedPaths() {
    // A union over all three tables, so a path selected in more than one table is counted once.
    final Set paths = new HashSet();
    paths.addAll(mixedPane.getSelectedPaths());
    paths.addAll(wtTable.getSelectedPaths());
    paths.addAll(indexTable.getSelectedPaths());
    return paths;
  }

  @Override
  public void whenDone(Runnable listener) {
    listeners.add(listener);
  }

  @Override
  public int getCount() {
    return getActiveTable().getCount();
  }

  @Override
  public void setFilterText(@Nullable String text) {
    mixedPane.setFilterText(text);
    wtTable.setFilterText(text);
    indexTable.setFilterText(text);
  }

  @Override
  public void updateSelection(List selectedItems, Set selectedPaths, boolean refresh, boolean retainSelection) {
    updating = true;
    try {
      mixedPane.updateSelection(selectedItems, selectedPaths, refresh, retainSelection);

      final ArrayList wtItems = new ArrayList(selectedItems.size());
      final ArrayList indexItems = new ArrayList(selectedItems.size());
      partitionItems(selectedItems, wtItems, indexItems);
      
      final HashSet wtPaths = new HashSet(selectedPaths.size());
      final HashSet indexPaths = new HashSet(selectedPaths.size());
      // The path set goes through the same cast to ReadOnlyVcsNode, so it has to hold nodes rather
      // than plain path objects.
      partitionItems(selectedPaths, wtPaths, indexPaths);
      wtTable.updateSelection(wtItems, wtPaths, refresh, false);
      indexTable.updateSelection(indexItems, indexPaths, refresh, false);

      // This runs after both split tables are filled, so the row counts it checks are current.
      updateSplitLayout();
    } finally {
      updating = false;
    }
    // The listeners hear of the new content once, after all three tables have it.
    notifyUpdated();
  }

  @Override
  public boolean isBusy() {
    return getActiveTable().isBusy();
  }
  
  // =====================================================================================================
  //  Mode support

  @Nullable
  public CompareType getActiveSide() {
    // Null whenever split mode is off, even if indexActive is set.
    if (!splitEnabled)
      return null;
    return indexActive ? CompareType.INDEX_VS_HEAD : CompareType.WORKING_TREE_VS_INDEX;
  }

  public Action createSelectionHandler() {
    return new SelectionHandler(this);
  }

  // =====================================================================================================
  //  Implementation
  
  private ChangesTreeView getActiveTable() {
    // mixedMode is checked first: in split mode with both split tables empty, the mixed table is
    // the active one.
    if (mixedMode)
      return mixedPane;
    return indexActive ? indexTable : wtTable;
  }

  private void notifyUpdated() {
    if (updating) 
      return;
    
    // Iterating over a copy lets a listener call whenDone during the loop without a
    // ConcurrentModificationException.
    final Runnable[] listenerArray = (Runnable[]) listeners.toArray(new Runnable[0]);
    for (final Runnable listener : listenerArray) {
      listener.run();
    }
  }
  
  private void setSplitEnabled(final boolean enabled) {
    splitEnabled = enabled;
    SplitFilesPanel.storeSeparateWtIndex(enabled, settings);
    // The items are read before updateSplitLayout changes mixedMode, so they come from the table
    // that was active before the switch.
    final List selectedItems = getActiveTable().getSelectedItems();
    
    updateSplitLayout();
    if (!mixedMode) {
      final ArrayList wtItems = new ArrayList();
      final ArrayList indexItems = new ArrayList();
      partitionItems(selectedItems, wtItems, indexItems);
      // The side with more items becomes active, and a tie picks the working tree. For example, 2
      // stageable and 3 tracked items make the index table active.
      setIndexActive(indexItems.size() > wtItems.size());
    }
    setItems(selectedItems, true);
  }
  
  private void updateSplitLayout() {
    if (!splitEnabled) {
      showActivePane(true);
      return;
    }

    final boolean wtEmpty = wtTable.getCount() == 0;
    final boolean indexEmpty = indexTable.getCount() == 0;
    // When both split tables are empty, the mixed card is shown even in split mode.
    if (wtEmpty && indexEmpty) {
      showActivePane(true);
    } else {
      showActivePane(false);
      // If only the working tree has rows, it fills the pane and becomes active. If only the index
      // has rows, it becomes active but is maximized only when hideEmptyWorkingTreeProp is on. If
      // both have rows, neither is maximized and the active side stays as it was.
      if (indexEmpty) {
        splitPane.setMaximizedControl(wtTable.getControl());
        setIndexActive(false);
      } else if (wtEmpty) {
        splitPane.setMaximizedControl(hideEmptyWorkingTreeProp.getValueSynchronized() ? indexTable.getControl() : null);
        setIndexActive(true);
      } else {
        splitPane.setMaximizedControl(null);
      }
    }
  }

  private void showActivePane(final boolean mixed) {
    // Focus is read from the table that was active before mixedMode changes, so the table that is
    // active afterwards can be refreshed.
    final boolean selected = getActiveTable().hasFocus();
    final boolean previous = mixedMode;
    mixedMode = mixed;
    // The compare view's auto-select is told only when the mode actually flips.
    if (mixed != previous)
      stateListener.setAutoSelectCompareType(mixed);
    
    final Control currentCard = cardPanel.getCurrentCard();
    if (mixed) {
      // If the wanted card is already shown, the method returns early and skips the refresh below.
      if (currentCard == mixedPane.getControl())
        return;
      cardPanel.showCard(mixedPane.getControl());
    } else {
      if (currentCard == splitPane)
        return;
      cardPanel.showCard(splitPane);
    }

    if (selected)
      getActiveTable().refresh();
  }
  
  /**
   * Passing true makes the index table active. The flag is stored even when
   * split mode is off, but only takes effect in split mode.
   */
  private void setIndexActive(final boolean active) {
    // The flag is stored before anything else so that getActiveSide below sees the new side.
    indexActive = active;

    if (!splitEnabled)
      return;
    
    if (active) {
      // The newly active table is refreshed only when the focus was in the other table.
      if (wtTable.hasFocus())
        indexTable.refresh();
      wtTable.setItems(Collections.emptyList(), false);
    } else {
      if (indexTable.hasFocus())
        wtTable.refresh();
      indexTable.setItems(Collections.emptyList(), false);
    }
    // splitEnabled is true at this point, so getActiveSide cannot return null.
    final CompareType type = Assertions.requireNotNull(getActiveSide());
    stateListener.setCompareType(type);
    // Skipped while updateSelection is running, which sends its own single notification at the
    // end.
    notifyUpdated();
  }
  
  /**
   * Only the mixed table shows the index state, the working tree state and the combined state side
   * by side. Its column state is stored under a key of its own.
   */
  private ChangesTreeView createMixedTable(final TreeFactory treeFactory, final DateFormatFactory displayContext, final ColumnStateProvider messages, final Runnable listener, final Composite parent) {
    final ControlState table = new ControlState(true, parent);
    table.setSortingEnabled(false);
    
    final DateFormatProvider dateFormatProvider = displayContext.getDefaultFileName();
    table.addColumn(FileStatusColumn.createColumn(dateFormatProvider, ResetScope.mixed), true, 200);
    table.addColumn(new RelativePathColumn(treeFactory, dateFormatProvider, ResetScope.mixed), false, 500);
    table.addColumn(new IndexStateColumn(), false);
    table.addColumn(new WorkingTreeComparator(), false);
    table.addColumn(new CombinedStateColumn(), true, 75);
    table.addColumn(treeFactory.createRelativeFilter(ResetScope.mixed), true, 300);
    table.addColumn(new VcsNodeLastChangedColumn(displayContext), false);
    table.addColumn(new LfsColumn(), false);
    table.addColumn(new FileSizeColumn(), false);
    table.addColumn(new ExtensionColumn(), false);
    table.addColumn(new RenamedPathColumn(), false);
    
    configureTable(table, listener, messages.getColumnState("project.files.git"));
    
    return new ChangesTreeView(table);
  }
  
  private ChangesTreeView createWorktreeTable(final TreeFactory treeFactory, final DateFormatFactory displayContext, final ColumnStateProvider messages, final Runnable listener, final Composite parent) {
    final ControlState table = new ControlState(true, parent);
    table.setSortingEnabled(false);
    
    final DateFormatProvider dateFormatProvider = displayContext.getDefaultFileName();
    table.addColumn(new WtNameTable(this, "Name", dateFormatProvider, ResetScope.wt), true, 200);
    table.addColumn(new RelativePathColumn(treeFactory, dateFormatProvider, ResetScope.wt), false, 500);
    table.addColumn(new WorkingTreeComparator("State"), true, 75);
    table.addColumn(treeFactory.createRelativeFilter(ResetScope.wt), true, 300);
    table.addColumn(new VcsNodeLastChangedColumn(displayContext), false);
    table.addColumn(new LfsColumn(), false);
    table.addColumn(new FileSizeColumn(), false);
    table.addColumn(new ExtensionColumn(), false);
    table.addColumn(new RenamedPathColumn(), false);
    
    configureTable(table, listener, messages.getColumnState("project.files.git.wt"));
    // Giving focus to the working tree table makes the working tree the active side and updates
    // the compare type.
    table.addFocusListener(() -> setIndexActive(false));
    FocusGroup.setFocusSubId(table.getControl(), "WtTable");
    
    return new ChangesTreeView(table);
  }
  
  /**
   * The index table has fewer columns than the working tree table: it has no last-changed, LFS or
   * file size columns.
   */
  private ChangesTreeView createIndexTable(final TreeFactory treeFactory, final DateFormatFactory displayContext, final ColumnStateProvider messages, final Runnable listener, final Composite parent) {
    final ControlState table = new ControlState(true, parent);
    table.setSortingEnabled(false);
    
    final DateFormatProvider dateFormatProvider = displayContext.getDefaultFileName();
    table.addColumn(new IndexNameTable(this, "Name", dateFormatProvider, ResetScope.index), true, 200);
    table.addColumn(new RelativePathColumn(treeFactory, dateFormatProvider, ResetScope.index), false, 500);
    table.addColumn(new IndexStateColumn("State"), true, 75);
    table.addColumn(treeFactory.createRelativeFilter(ResetScope.index), true, 300);
    table.addColumn(new ExtensionColumn(), false);
    table.addColumn(new RenamedPathColumn(), false);
    
    configureTable(table, listener, messages.getColumnState("project.files.git.index"));
    // Giving focus to the index table makes the index the active side.
    table.addFocusListener(() -> setIndexActive(true));
    FocusGroup.setFocusSubId(table.getControl(), "IndexTable");
    
    return new ChangesTreeView(table);
  }
  
  private void configureTable(final ControlState table, final Runnable listener, final ColumnState columnSettings) {
    // The columns keep the widths given to addColumn or set by hand instead of being packed on each refresh.
    table.setAutoSizeColumns(false);
    table.setColumnWeight(3, 100);
    // Sized for two rows, as the log window's file tables are, so that a long list scrolls within
    // the view instead of making the table as high as all of its rows.
    table.setVisibleSize(2, 100);
    table.applyColumnStates(new SortSpec[]{new SortSpec("Name", false), new SortSpec("Relative Directory", false)});
    table.addColumnState(columnSettings);
    table.addDataListener(listener);
    table.addSelectionListener(listener);
    table.setEquality(ChangesTreeView.comparator);
  }

  /**
   * canStage is true for every untracked item, so each item ends up in at least one list and
   * possibly in both; the assertion checks that. Any element that is not a ReadOnlyVcsNode fails
   * with a ClassCastException.
   */
  private static void partitionItems(final Collection in, final Collection wtItems, final Collection indexItems) {
    for (final Iterator iter = in.iterator(); iter.hasNext();) {
      final ReadOnlyVcsNode item = (ReadOnlyVcsNode) iter.next();
      if (canStage(item))
        wtItems.add(item);
      
      if (isTrackedChange(item))
        indexItems.add(item);
    }
    Assertions.assertTrue(wtItems.size() + indexItems.size() >= in.size());
  }

  /**
   * Checkbox action "Separate Working Tree and Index" of the project files view: switches between
   * the mixed table and the split working tree and index tables, and stores the choice.
   */
  static final class SelectionHandler extends Action {
    /**
     * The action reads the panel's state and changes it directly.
     */
    private final SplitFilesPanel panel;

    SelectionHandler(@NotNull final SplitFilesPanel panel) {
      this.panel = panel;
      setSelectable(true);
      // The checkbox starts out matching the panel's split mode at the time the action is created.
      setSelected(panel.splitEnabled);
    }

    @Override
    protected void execute() {
      // The toggle starts from the panel's state, not from the checkbox's own state, and the
      // checkbox is then set to match the result.
      final boolean split = !panel.splitEnabled;
      panel.setSplitEnabled(split);
      setSelected(split);
    }
  }
}
