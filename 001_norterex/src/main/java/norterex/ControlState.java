/*
 * Wraps a virtual SWT Table and keeps its rows, columns, selection, sorting and filtering in step
 * with it. Configuration setters that assert the table is still null must run before createTable,
 * which builds the Table, creates one column per enabled definition in the column model and
 * installs listeners, key actions and the sorter. updateRows filters the assigned rows by the
 * filter text, sorts them, stores them in rows and sets the item count. Because the table is
 * virtual, fillItemData binds the row at each item's index only when SWT asks for it, so each
 * index into rows is also an item index. Two counters are shared across methods: suspendDepth,
 * which silences selection listeners, and redrawDepth, which nests setRedraw calls.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static norterex.Assertions.assertTrue;
import static norterex.Assertions.requireNotNull;

public final class ControlState implements DisposalCondition {

  final static Logger2 log = Log.getLogger ("q.table");

  /**
   * Registers the two theme colour keys this class reads; setEmptyText paints its message with the
   * light one.
   */
  public static void registerColors (@NotNull final ThemeColors colors) {
    colors.putColor ("table.auxiliary.foregroundDark", Colors.GRAY);
    colors.putColor ("table.auxiliary.foregroundLight", Colors.gray (160));
  }

  /**
   * Caps how many leading rows redrawVisibleRows redraws while columns are resizable; the value is
   * read once, at class load, through SystemProperties.getInt with the further arguments given
   * here.
   */
  private static final int minRowCountToLoad = SystemProperties.getInt ("table.minRowCountToLoad", 0, 10000, 50);

  /**
   * Holds one EntryState per column definition, with its enabled flag and stored width; the key
   * order decides the order in which createTable creates columns.
   */
  private final EntryRegistry columnModel = new EntryRegistry ();

  /**
   * Raw lists of Runnables: setEnabled runs the enable listeners, fireRefresh the refresh
   * listeners, runDataListeners the data listeners and fireSelectionListeners the selection
   * listeners.
   */
  private final List enableListeners = new ArrayList ();
  private final List refreshListeners = new ArrayList ();
  private final List dataListeners = new ArrayList ();
  private final List selectionListeners = new ArrayList ();

  private final Composite parent;

  private final boolean sortable;

  /**
   * Supplies the visible and hidden column names that the header menu and saveColumnState use.
   */
  private final ColumnVisibility columnState = new ColumnVisibility (this);
  /**
   * Static, so every instance shares it; when it is false, isSelectionVisible returns false and
   * selectItemsAuto and resort select without scrolling.
   */
  private final static BooleanProperty autoScrollEnabled = new AutoScrollProperty ();
  /**
   * Reads a static field declared further down; static initialisation is finished before any
   * instance exists, so the value is already set here.
   */
  private boolean copyEnabled = copyEnabledByDefault;

  /**
   * Compares old and new rows only in updateRows, where it decides whether a single selection
   * moves to a neighbour or stays at its index.
   */
  private Equivalence equality = Equivalence.IDENTITY;
  @Nullable private Function rowColorizer;
  @Nullable private ForegroundProvider foregroundProvider;
  /**
   * Consulted before the header sorter on every comparison; the sorter lambda reads this field
   * each time, so a new comparator takes effect at the next sort.
   */
  private Comparator userComparator;
  /**
   * Only stored and returned by this class.
   */
  @Nullable private TableModel rowProvider;
  @NotNull
  private List rows = Collections.emptyList ();
  // Rows as last assigned, before the filter text drops those that don't match.
  @NotNull
  private List unfilteredRows = Collections.emptyList ();
  @Nullable private String filterText;
  // Becomes true once rows have been assigned; column width changes are stored in the column model only afterwards.
  private boolean widthTracking;
  /**
   * Both flags are read once when the class loads, so a change made later affects no table.
   */
  private static final boolean copyEnabledByDefault = new CopyEnabledFlag ().getValueSynchronized ();
  private static final boolean navigationKeysEnabled = new NavigationKeysFlag ().getValueSynchronized ();


  private boolean headerVisible = true;
  private boolean linesVisible;
  private boolean autoSizeColumns = true;
  private boolean columnsMovable = true;
  private boolean headerMenuEnabled = true;
  private boolean columnsResizable = true;
  private boolean selectOnRightClick = true;
  private boolean sortingEnabled = true;
  // Creation index of a column -> its share of the width left over by all columns.
  private final Map columnWeights = new HashMap ();

  private Runnable afterColumnsChanged;
  private boolean singleSelection;
  private TableEventHandler configurer;
  /**
   * Non-null only for sortable tables; headerSorter is set in the same step, so one is null
   * exactly when the other is.
   */
  private Comparator sorter;
  private TableSorter headerSorter;
  private StateStore linkHandler;
  @Nullable private Listener linkListener;
  @Nullable private PopupMenuFiller contextMenu;
  private CursorRequest hoverCursor;
  private boolean localizedHeaders = true;

  /**
   * Stays null until createTable; until then isDisposed reports false, and the methods that touch
   * the table must not be called.
   */
  Table table;
  // Nesting depth of setRedrawing(false) calls.
  private int redrawDepth;
  // While positive, selection listeners are not notified.
  private int suspendDepth;


  @Override
  public boolean isDisposed () {
    return this.table != null && this.table.isDisposed ();
  }


  /**
   * On Windows the flag goes into the Display's data, not into this table, so it holds for every
   * table on that display.
   */
  public ControlState (boolean sortable, @NotNull final Composite parent) {
    this.sortable = sortable;
    this.parent = parent;
    if (Platform2.isWindows ()) {
      parent.getDisplay ().setData ("org.eclipse.swt.internal.win32.Table.drawSortColumnBackground", false);
    }
  }


  public boolean isSortable () {
    return this.sortable;
  }


  /**
   * Counts SWT items, which updateRows sets to the size of rows.
   */
  public int getRowCount () {
    return this.table.getItemCount ();
  }


  /**
   * Returns a read-only view of the list held right now. resort sorts that list in place, so the
   * view shows the new order. updateRows assigns a new list, so a view taken earlier keeps showing
   * the old rows.
   */
  public List getRows () {
    return Collections.unmodifiableList (rows);
  }


  public void setRows (@NotNull final List newRows) {
    setRows (newRows, false, false);
  }


  public void setRows (@NotNull final List newRows, final boolean force, final boolean keepTop) {
    updateRows (newRows, force, keepTop, null);
  }


  /**
   * Replaces the table's rows with the given ones, preserving the selection and scroll position as far as possible.
   *
   * @return {@code true} if rows have been adjusted, {@code false} otherwise.
   */
  public boolean updateRows (@NotNull final List newRows, final boolean force, final boolean keepTop, @Nullable final Set selectionOverride) {
    // Keeps a copy of the rows as given so that setFilterText can filter them again later.
    this.unfilteredRows = new ArrayList (newRows);
    // filterRows always returns a new list, so sorting it never reorders the caller's list.
    final List sortedRows = filterRows (newRows);
    if (this.sorter != null  &&  sortedRows.size () > 0) {
      // List.sort throws IllegalArgumentException when the comparator breaks its contract; the
      // error is logged, and the rows keep whatever order the interrupted sort left.
      try {
        sortedRows.sort (this.sorter);
      } catch (final IllegalArgumentException ex) {
        log.error ("error sorting " + sortedRows.size () + " rows by " + this.headerSorter.toString (), ex);
      }
    }

    final List oldRows = getRows ();
    // Compares with List.equals, that is element by element with equals, not with the equality
    // field; without force, an unchanged result leaves the table and the selection untouched.
    if (!force  &&  sortedRows.equals (oldRows)) {
      return false;
    }

    final List selectedRows = getSelectedRows ();

    // The scroll position is restored only when keepTop is set, there were rows before and some
    // selected row was on screen.
    final boolean doRestore = keepTop & (oldRows.size () > 0  &&  isSelectionVisible ());
    int newTopIndex = -1;

    // Remember the scroll position relative to the first selected row.
    final int selectedCount = selectedRows.size ();
    // Example: the old top index is 10 and the first selected row was at index 14, so it sat 4
    // rows below the top; if it now sits at index 30, the new top is 26. If the row is gone, or
    // the result is negative, newTopIndex stays -1 and the top is left alone.
    if (doRestore  &&  selectedCount > 0) {
      final int oldTop = this.table.getTopIndex ();
      // The first row in selection-index order, the same order getSelectedRows uses.
      final Object oldTopRow = selectedRows.getFirst ();
      int oldTopRowIndex = oldRows.indexOf (oldTopRow);
      assertTrue (oldTopRowIndex >= 0);
      final int relativeTopIndex = oldTopRowIndex - oldTop;
      final int newTopRowIndex = sortedRows.indexOf (oldTopRow);
      if (newTopRowIndex >= 0) {
        newTopIndex = newTopRowIndex - relativeTopIndex;
      }
    }

    // By default, try to preserve the selected items.
    Set selectedItems = new HashSet (selectedRows);
    // The neighbour and same-index rules below apply only when exactly one row was selected.
    if (selectedRows.size () == 1) {
      final int selectedIndex = getSelectedIndex ();
      assertTrue (selectedIndex >= 0);

      // The selected row has been removed while all other rows stayed the same: select its neighbour.
      final boolean onePredecessorShrinksAway =
          sortedRows.size () > 0 &&
          sortedRows.size  ()  ==  oldRows.size () - 1 &&
          oldRows.get (selectedIndex)  ==  selectedRows.getFirst ();
      // Rows before the selected index are compared at the same position, rows after it with the
      // old row one place further on. The selected position itself is not compared. Example: with
      // old [a,b,c] and c selected at 2, new [a,b] selects b, because 2 is not below the new size
      // of 2.
      if (onePredecessorShrinksAway) {
        boolean equal = true;
        final int sortedRowsSize = sortedRows.size ();
        for (int i = 0; i < sortedRowsSize; i++) {
          equal = i < selectedIndex ? equality.areEqual (oldRows.get (i), sortedRows.get (i)):
                  i > selectedIndex ? equality.areEqual (oldRows.get (i + 1), sortedRows.get (i)): true;
                  if (!equal) break;
        }
        if (equal) {
          selectedItems = Collections.singleton (sortedRows.get
              /* Make sure the selected row does not land beyond the end of the list: */
                  (selectedIndex < sortedRows.size () ? selectedIndex: selectedIndex - 1));
        }
      }
      // All rows are equivalent to the old ones: keep the selection at the same index.
      if (sortedRows.size () == oldRows.size ()) {
        boolean completeOverlap = true;
        final int sortedRowsSize = sortedRows.size ();
        for (int i = 0; i < sortedRowsSize; i++) {
          completeOverlap = equality.areEqual (oldRows.get (i), sortedRows.get (i));
          if (!completeOverlap) {
            break;
          }
        }
        // Every row matched by equality at its old index, so the selection moves to the new object
        // at the same index, even if that object is a different instance.
        if (completeOverlap) {
          selectedItems = Collections.singleton (sortedRows.get (selectedIndex));
        }
      }
    }
    // An explicit override replaces whatever the rules above chose.
    if (selectionOverride != null) {
      selectedItems = selectionOverride;
    }

    // While the item count changes and the selection is set again, selection listeners stay
    // silent; the try/finally restores the count even if a step throws.
    this.suspendDepth ++;
    try {
      this.rows = sortedRows;
      // From here on, column width changes are written into the column model.
      this.widthTracking = true;
      final boolean macOs = Platform2.isMacOs ();
      // Only on macOS is the client area compared before and after setItemCount; if it changed
      // size, a Resize event is sent by hand, so resize listeners such as distributeExtraWidth run
      // again.
      final Rectangle oldClientArea = macOs ? this.table.getClientArea (): null;
      // The visibility read before setItemCount is set again straight after it.
      boolean visible = this.table.getVisible ();
      this.table.setItemCount (sortedRows.size ());
      this.table.setVisible (visible);
      // Marks every item as unfilled, so SWT asks for its row again through SetData; without this,
      // an item could keep showing the row that used to be at its index.
      this.table.clearAll ();
      final Rectangle newClientArea = macOs ? this.table.getClientArea (): null;
      if (oldClientArea != null  &&  newClientArea != null
          &&  (oldClientArea.width != newClientArea.width  ||  oldClientArea.height != newClientArea.height)) {
        table.notifyListeners (SWT.Resize, null);
      }
      // Auto-sized tables repack their columns; otherwise stored widths are applied, but only when
      // there are rows.
      if (this.autoSizeColumns) {
        packColumnsIfNeeded ();
      } else if (sortedRows.size () > 0) {
        packAndRedraw ();
      }
      if (newTopIndex >= 0) {
        this.table.setTopIndex (newTopIndex);
      }

      // Restore selection.
      setSelectedItems (selectedItems, doRestore);
    } finally {
      this.suspendDepth --;
    }

    // Refresh listeners run after every change that got past the early return.
    fireRefresh ();

    // Selected rows are compared by equals; a Selection event goes out only when the selected
    // content really changed.
    if (!Objects.equals (selectedRows, getSelectedRows ())) {
      fireSelectionEvent ();
    }

    return true;
  }


  void runDataListeners () {
    // Iterates the live list; unlike fireSelectionListeners, it does not copy the listeners first.
    for (final Iterator iterator = this.dataListeners.iterator (); iterator.hasNext ();) {
      ((Runnable) iterator.next ()).run ();
    }
  }


  public Control getControl () {
    return this.table;
  }


  public Table getTable () {
    return this.table;
  }


  /**
   * The function gives the background ColorValue of a row, or null for the default background.
   */
  public void setRowColorizer (@Nullable final Function rowColorizer) {
    this.rowColorizer = rowColorizer;
  }


  @Nullable
  public ForegroundProvider getForegroundProvider () {
    return this.foregroundProvider;
  }


  /**
   * The provider gives the text ColorValue of a row, or null for the default foreground.
   */
  public void setForegroundProvider (@Nullable final ForegroundProvider foregroundProvider) {
    this.foregroundProvider = foregroundProvider;
  }


  /**
   * Only updateRows uses it, to decide whether a single selection moves to a neighbour or stays at
   * its index.
   */
  public void setEquality (@NotNull final Equivalence equality) {
    this.equality = equality;
  }


  public int getSelectionCount () {
    return this.table.getSelectionCount ();
  }


  public int[] getSelectedIndices () {
    return this.table.getSelectionIndices ();
  }


  public int getSelectedIndex () {
    return this.table.getSelectionIndex ();
  }


  /**
   * getSelectionIndices need not be sorted, so the smallest index is searched; for [7,3,5] the
   * result is 3, and with no selection it is -1.
   */
  public int getFirstSelectedIndex () {
    int result = -1;
    for (int index : this.table.getSelectionIndices ()) {
      if (result < 0) {
        result = index;
      } else {
        result = Math.min (result, index);
      }
    }
    return result;
  }


  /**
   * Returns null both when nothing is selected and when more than one row is selected.
   */
  @Nullable
  public Object getSingleSelectedRow () {
    return this.table.getSelectionCount () != 1 ? null :
           this.rows.get (this.table.getSelectionIndex ());
  }


  /**
   * Rows come in the order of getSelectionIndices; the result is a read-only copy, unaffected by
   * later selection changes.
   */
  public List getSelectedRows () {
    final List result = new ArrayList (this.table.getSelectionCount ());
    final int [] selectionIndices = this.table.getSelectionIndices ();
    for (final int index : selectionIndices) {
      result.add (this.rows.get (index));
    }
    return Collections.unmodifiableList (result);
  }


  public boolean isSelectionVisible () {
    // When auto-scroll is off, the selection counts as never visible, so updateRows never restores
    // the scroll position.
    if (!ControlState.autoScrollEnabled.getValueSynchronized ()) return false;

    final int [] selectionIndices = this.table.getSelectionIndices ();
    final int itemHeight = this.table.getItemHeight ();
    // A zero item height would make the row-count division below divide by zero.
    if (selectionIndices.length == 0  ||  itemHeight  ==  0) {
      return false;
    }

    final int topIndex = this.table.getTopIndex ();
    // A partially displayed row counts as visible.
    int visibleRowCount = this.table.getClientArea ().height;
    if (this.table.getHeaderVisible ()) {
      visibleRowCount -= this.table.getHeaderHeight ();
    }
    // Rounds up, so a partly shown row counts: with a client height of 205, a header of 25 and
    // items 20 high, (180 + 19) / 20 gives 9 rows.
    visibleRowCount = (visibleRowCount + itemHeight - 1) / itemHeight;
    // Clamped to the item count, so with top 10, 9 visible rows and 15 items, the range ends at
    // 15.
    final int endIndex = Math.min (topIndex + visibleRowCount, this.table.getItemCount ());
    return IntArrays.containsInRange (selectionIndices, topIndex, endIndex);
  }


  public void addColumn (@NotNull final TableModel definition) {
    addColumn (definition, true);
  }


  /**
   * Registers the definition in the column model; a column for it appears at createTable, or later
   * through rebuildColumns.
   */
  public void addColumn (@NotNull final TableModel definition, final boolean enabledByDefault) {
    this.columnModel.add (definition, enabledByDefault);
  }


  /**
   * The width stored here is what applyStoredWidths and setDefaultColumnWidths give the column,
   * until the user or packing stores another.
   */
  public void addColumn (@NotNull final TableModel definition, final boolean enabledByDefault, final int width) {
    this.columnModel.addWithValue (definition, enabledByDefault, width);
  }


  /**
   * Like the other setters that assert the table is null, this must be called before createTable.
   */
  public void setAutoSizeColumns (final boolean autoSizeColumns) {
    assertTrue (this.table  ==  null);
    this.autoSizeColumns = autoSizeColumns;
  }


  public void setSingleSelection () {
    assertTrue (this.table  ==  null);
    this.singleSelection = true;
  }


  public void useSingleColumnResize () {
    // On macOS the call only logs a warning, and no configurer is set.
    if (Platform2.isMacOs ()) {
      log.warn ("Ignoring single-column-resize on macOS!");
      return;
    }
    setConfigurer (new ColumnAutoFit ());
  }


  /**
   * With a configurer, createTable hands it the table and the column model instead of packing,
   * packColumnsIfNeeded does nothing, and applyStoredWidths asks it which columns to size.
   */
  public void setConfigurer (@NotNull final TableEventHandler configurer) {
    assertTrue (this.table  ==  null);
    this.configurer = configurer;
  }


  public void setHeaderVisible (final boolean headerVisible) {
    assertTrue (this.table  ==  null);
    this.headerVisible = headerVisible;
  }


  public void setColumnsMovable (final boolean movable) {
    assertTrue (this.table  ==  null);
    this.columnsMovable = movable;
  }


  public void setColumnsResizable (final boolean resizable) {
    assertTrue (this.table  ==  null);
    this.columnsResizable = resizable;
  }


  public void setLinesVisible (final boolean linesVisible) {
    assertTrue (this.table  ==  null);
    this.linesVisible = linesVisible;
  }


  /**
   * Whether the header's context menu offers to show and hide columns.
   */
  public void setColumnsVisible (final boolean visible) {
    // Not tied to creation: the flag is read each time the header menu opens, so it may change at
    // any time.
    this.headerMenuEnabled = visible;
  }


  /**
   * Without sorting, header clicks don't sort and rows keep the order they are given in.
   */
  public void setSortingEnabled (final boolean sortingEnabled) {
    // Read by createColumn, which then registers no comparators, and by restoreColumnStates, which
    // then adds no sort columns; the sorter itself is still built for sortable tables.
    assertTrue (this.table  ==  null);
    this.sortingEnabled = sortingEnabled;
  }


  /**
   * The column with the given creation index gets this share of the client width that the
   * unweighted columns leave free.
   */
  public void setColumnWeight (final int column, final int weight) {
    // The weight takes effect only if it is set before createTable, because the Resize listener is
    // installed there.
    assertTrue (this.table  ==  null);
    this.columnWeights.put (column, weight);
  }


  /**
   * Applies each column's stored width, the one given to addColumn unless changed since; columns
   * without one are packed.
   */
  public void setDefaultColumnWidths () {
    applyStoredWidths ();
  }


  /**
   * Shows only rows for which the text of some column contains the filter, ignoring case. A null
   * or empty filter shows all rows.
   */
  public void setFilterText (@Nullable final String filterText) {
    // An unchanged filter does nothing. Before createTable the text is only stored; afterwards the
    // unfiltered rows go through updateRows again, keeping the scroll position.
    if (Objects.equals (this.filterText, filterText)) {
      return;
    }
    this.filterText = filterText;
    if (this.table != null) {
      updateRows (this.unfilteredRows, false, true, null);
    }
  }


  /**
   * True until rows have been assigned for the first time.
   */
  public boolean isPendingReload () {
    return !this.widthTracking;
  }


  /**
   * Makes every item fetch its row again through SetData; rows and selection stay.
   */
  public void resetContents () {
    // Neither rows nor selection change; only the per-item data is fetched again.
    this.table.clearAll ();
    if (this.autoSizeColumns) {
      packColumnsIfNeeded ();
    }
  }


  public void scrollToSelection () {
    this.table.showSelection ();
  }


  public boolean isEnabled () {
    return this.table.isEnabled ();
  }


  public void setEnabled (final boolean enabled) {
    // Enable listeners run only on a real change, not when the state is set to what it already is.
    if (this.table.isEnabled () == enabled) {
      return;
    }
    this.table.setEnabled (enabled);
    for (final Iterator iterator = this.enableListeners.iterator (); iterator.hasNext ();) {
      ((Runnable) iterator.next ()).run ();
    }
  }


  public void setComparator (@Nullable final Comparator comparator) {
    this.userComparator = comparator;
  }


  @Nullable
  public TableModel getRowProvider () {
    return this.rowProvider;
  }


  public void setRowProvider (@Nullable final TableModel rowProvider) {
    this.rowProvider = rowProvider;
  }


  public void createTable () {
    assertTrue (this.table  ==  null);
    int baseStyle = SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL;
    // The border is left out only when the parent's data under this key is Boolean.FALSE; missing
    // data still gets a border.
    if (this.parent.getData ("miratra.border") !=  Boolean.FALSE) {
      baseStyle |= SWT.BORDER;
    }
    // VIRTUAL lets SWT create items lazily and ask for their contents through SetData events.
    int style = baseStyle | SWT.VIRTUAL;
    style |= singleSelection ? SWT.SINGLE: SWT.MULTI;
    this.table = new Table (this.parent, style);
    // When the display manager applies no font, macOS falls back to the system font, while other
    // platforms keep the default.
    if (!DisplayManager.getDispatcher ().applyFont (this.table)) {
      if (Platform2.isMacOs ()) {
        setSystemFont ();
      }
    }
    if (Platform2.isMacOs ()) {
      enableAlternatingRows (this.table);
    }
    if (Platform2.isLinux () && !this.headerVisible) {
      this.table.computeSize (SWT.DEFAULT, SWT.DEFAULT);
    }
    this.table.setHeaderVisible (this.headerVisible);
    this.table.setLinesVisible (this.linesVisible);

    // The hand cursor is created once and then toggled by the link listener.
    if (this.hoverCursor == null) {
      this.hoverCursor = CursorManager.cursorFor (SWT.CURSOR_HAND, this.table);
    }

    // One listener receives every per-item event; the Paint event is registered only on Windows.
    final TableListener listener = new TableListener (this, Platform2.isWindows ());
    this.table.addListener (SWT.SetData, listener);
    this.table.addListener (SWT.EraseItem, listener);
    this.table.addListener (SWT.MeasureItem, listener);
    this.table.addListener (SWT.PaintItem, listener);
    this.table.addListener (SWT.Selection, listener);
    if (Platform2.isWindows ()) {
      this.table.addListener (SWT.Paint, listener);
    }

    if (this.sortable) {
      this.headerSorter = new TableSorter (this.table, this::resort);
      // Ties in the user comparator fall through to the header sorter. For example, if the user
      // comparator returns 0 for two rows, the clicked column decides their order.
      final Comparator sorter2 = (left, right) -> {
        if (this.userComparator != null) {
          final int result = this.userComparator.compare (left, right);
          if (result != 0) {
            return result;
          }
        }
        return this.headerSorter.compare (left, right);
      };
      this.sorter = sorter2;
    }
    boolean firstColumn = true;
    // Disabled definitions stay in the model but get no column until rebuildColumns selects them.
    for (final TableModel model: (Collection<TableModel>) this.columnModel.getKeys ()) {
      if (!this.columnModel.get (model).isEnabled ()) {
        continue;
      }
      final TableColumn tableColumn = createColumn (model);
      if (firstColumn) {
        // The first created column must be left-aligned, so its definition must not be
        // right-aligned.
        assertTrue (tableColumn.getAlignment ()  ==  SWT.LEFT);
        firstColumn = false;
      }
    }
    this.installLinksIfNeeded ();
    if (!this.columnWeights.isEmpty ()) {
      // The listener spreads spare width over the weighted columns each time the table is resized.
      this.table.addListener (SWT.Resize, event -> distributeExtraWidth ());
    }

    if (this.configurer != null) {
      this.configurer.onTableEvent (this.table, this.columnModel);
    } else {
      packColumnsIfNeeded ();
    }
    installMenuDetect();
    // MOD1 is Ctrl on most platforms and Command on macOS.
    addKeyAction (LambdaAction.create ("Select All", this::selectAll), ControlLayout.keyStroke (SWT.MOD1, 'A'));

    if (this.copyEnabled) {
      addKeyAction (LambdaAction.create ("Copy", this::copySelectionToClipboard), ControlLayout.keyStroke (SWT.MOD1, 'C'));
    }
    // The Home, End, Page Up and Page Down actions are bound only on macOS, and only when the
    // navigation-keys flag was set at class load.
    if (Platform2.isMacOs ()  &&  navigationKeysEnabled) {
      addKeyAction (new HomeAction (this), ControlLayout.keyStroke (SWT.NONE, SWT.HOME));

      addKeyAction (new EndAction (this), ControlLayout.keyStroke (SWT.NONE, SWT.END));

      addKeyAction (new PageUpAction (this), ControlLayout.keyStroke (SWT.NONE, SWT.PAGE_UP));

      addKeyAction (new PageDownAction (this), ControlLayout.keyStroke (SWT.NONE, SWT.PAGE_DOWN));
    }
  }


  public void setPreferredSize (@NotNull final Point preferredSize) {
    // Calls createTable itself, so it is used instead of createTable; calling it afterwards trips
    // the null-table assertion.
    createTable ();
    Sizes.applyPreferredSize (this.table, preferredSize);
  }


  public void setVisibleSize (final int rowCount, final int currentCharWidth) {
    createTable ();
    // Example: a header 24 high and items 18 high with rowCount 10 give a height hint of 204; the
    // width hint is currentCharWidth times the DPI factor.
    final int heightHint = this.table.getHeaderHeight () + this.table.getItemHeight () * rowCount;
    Sizes.applyComputedSize (this.table,
        this.table.computeSize (currentCharWidth * WidgetUtils.getDpiFactorOf (this.table), heightHint));
  }


  public void addActivateAction (@NotNull final Action action) {
    // The action runs both on a double-click and on Enter.
    addDoubleClickListener (action);
    addKeyAction (action, ControlLayout.keyStroke (SWT.NONE, SWT.CR));
  }


  public void addDoubleClickListener (@NotNull final Runnable runnable) {
    this.table.addListener (SWT.MouseDoubleClick, event -> {
      // Only a plain left double-click runs the runnable.
      if (WidgetUtils.isPlainLeftDoubleClick (event)) {
        runnable.run ();
      }
    });
  }


  public void selectFirstIfEmpty () {
    final int selectionCount = getSelectionCount ();
    if (selectionCount == 0) {
      selectFirst ();
    }
  }


  public void selectFirst () {
    final List rows = getRows ();
    if (rows.isEmpty ()) {
      return;
    }
    selectItems (Collections.singleton (rows.getFirst ()));
  }


  public void addSelectionListener (@NotNull final Runnable runnable) {
    this.selectionListeners.add (runnable);
  }


  public void addDataListener (@NotNull final Runnable runnable ) {
    this.dataListeners.add (runnable);
  }


  public void removeChangeListener (@NotNull final Runnable runnable) {
    // Despite the name, this removes from the data listeners added by addDataListener.
    this.dataListeners.remove (runnable);
  }


  public void addFocusListener (@NotNull final Runnable runnable) {
    this.table.addListener (SWT.FocusIn, event -> runnable.run ());
  }


  /** Selects the row with the given index. A negative index clears the selection. */
  public void selectRow (final int row) {
    // A negative index clears the selection through selectItemsAuto, which returns at once if
    // nothing was selected.
    if (row < 0) {
      selectItemsAuto (Collections.emptySet ());
      return;
    }
    final List rows = getRows ();
    if (rows.isEmpty ()) return;
    // Indices past the end are clamped: with 5 rows, selectRow(9) selects index 4.
    selectObject (rows.get (Math.min (row, rows.size () - 1)));
  }


  public void selectObject (@Nullable final Object selectedObject) {
    // A null object becomes an empty selection, which setSelectedIndices applies and then reports
    // to selection listeners.
    selectItems (selectedObject  !=  null ? Collections.singleton (selectedObject): (Collection) Collections.emptyList ());
  }


  public void selectItems (@NotNull final Collection items) {
    // Items not among the rows are dropped by toIndices; table.setSelection may scroll the
    // selection into view.
    setSelectedIndices (toIndices (items));
  }


  public void selectItemsAuto (@NotNull final Collection items) {
    setSelectedItems (items, autoScrollEnabled.getValueSynchronized ());
  }


  public void setSelectedItems (@NotNull final Collection items, final boolean showFirst) {
    applySelection (items, showFirst);
  }


  public void selectOrReveal (@NotNull final Object item) {
    // An already selected item is only scrolled into view, so the rest of the selection stays.
    final List selectedRows = getSelectedRows ();
    if (selectedRows.contains (item)) {
      revealItem (item);
    } else {
      selectItems (Collections.singleton (item));
    }
  }


  public void addRowAction (@NotNull final MenuFiller filler) {
    // Replaces any context menu set before.
    setContextMenu (new DefaultMenuProvider (filler));
  }


  public void setContextMenu (@Nullable final PopupMenuFiller filler) {
    contextMenu = filler;
  }


  public void applyFunction (@NotNull final Function function) {
    // Calls SearchTableFunction.create with refresh set to true.
    applyFunctionWithRefresh (function, true);
  }


  public void replaceSelection (@NotNull final Collection rowPairs) {
    replaceItems (rowPairs, null);
  }


  public void replaceItems (@NotNull final Collection replacements, @Nullable final Collection newSelection) {
    // Both collections must hold current rows. The rows list keeps its objects; only the items at
    // their indices are cleared, so SetData fetches their contents again.
    assertTrue (this.rows.containsAll (replacements));
    assertTrue (newSelection  ==  null  ||  this.rows.containsAll (newSelection));

    final int[] selectionIndices = toIndices (replacements);
    this.table.clear (selectionIndices);
    if (newSelection != null) {
      // A new selection is applied only when one is given; otherwise the selection is kept.
      selectItemsAuto (newSelection);
    }

    if (this.autoSizeColumns) {
      packColumnsIfNeeded (); // Column width might have changed due to new contents.
    }
    fireRefresh ();
    runDataListeners ();
  }


  public void addEnableListener (@NotNull final Runnable runnable) {
    this.enableListeners.add (runnable);
  }


  public void addAction (@NotNull final Action action) {
    ShortcutDispatcher.addShortcutHandler (action, this.table);
  }


  public void removeAction (@NotNull final Action action) {
    ShortcutDispatcher.removeShortcutHandler (action, this.table);
  }


  public void addKeyAction (@NotNull final Action action, @NotNull final ControlLayout accelerator) {
    ShortcutDispatcher.register (action, accelerator, this.table);
  }


  public void attachHelper () {
    FocusRequest.requestFocus (this.table);
  }


  public void revealFirst (@NotNull final Collection items) {
    if (items.size () > 0){
      revealItem (items.iterator ().next ());
    }
  }


  public Object getRow (int index) {
    return getRows ().get (index);
  }


  public void redraw () {
    this.table.redraw ();
  }


  public void addRefreshListener (Runnable l) {
    this.refreshListeners.add (l);
  }


  public void addColumnState (@NotNull final ColumnState state) {
    // Saved state is applied now, and the current state is written back when the table is
    // disposed.
    registerColumn (state);
    this.table.addListener (SWT.Dispose, event -> saveColumnState (state));
  }


  public void registerColumn (@NotNull final ColumnState state) {
    // Column visibility and order come from the state first; sort orders are restored only for
    // sortable tables, and unknown column ids are skipped.
    this.columnModel.refreshFrom (state);
    rebuildColumns ();
    if (this.headerSorter != null) {
      setColumnStates (state.getSortOrders ());
    }
  }


  public void saveColumnState (@NotNull final ColumnState state) {
    // Tables that are not sortable save null sort orders. The list of all columns holds the
    // visible names followed by the hidden ones, and the last value saved comes from
    // columnModel.getSizes through getColumnOrder.
    final List sortOrders = this.sortable ? getColumnStates ():
                      null;
    final List visibleColumns = this.columnState.getVisibleNames ();
    final List allColumns = CollectionUtils.concat (visibleColumns, this.columnState.getHiddenNames ());
    final List columnWidth = getColumnOrder ();
    state.save (allColumns, visibleColumns, sortOrders, columnWidth);
  }


  public List getColumnOrder () {
    return this.columnModel.getSizes ();
  }


  public List getColumnDefinitions () {
    return new ArrayList (this.columnModel.getKeys ());
  }


  public List getVisibleColumns () {
    // table.getColumnOrder maps each display position to a creation index, so the result follows
    // the order the user sees.
    final int [] columnOrder = this.table.getColumnOrder ();
    final List result = new ArrayList (columnOrder.length);
    for (final int index : columnOrder) {
      result.add (getColumnDefinition (this.table.getColumn (index)));
    }
    return Collections.unmodifiableList (result);
  }


  public void setColumnOrder (@NotNull final List columns) {
    // Marks the given definitions as selected, in order, and rebuildColumns makes the physical
    // columns match.
    this.columnModel.setSelected (columns);
    rebuildColumns ();
  }


  public List getColumnStates () {
    assertTrue (this.sortable);
    final List result = new ArrayList ();
    // Each sort column becomes a SortSpec of its definition key and direction, in the sorter's own
    // order.
    for (final TableColumn column: (List<TableColumn>) this.headerSorter.getSortColumns ()) {
      // The column definition's key is stored as the column id.
      final String columnId = getColumnDefinition (column).getKey ();
      final boolean descending = this.headerSorter.isColumnDescending (column);
      result.add (new SortSpec (columnId, descending));
    }
    return result;
  }


  public void setColumnStates (final List states) {
    // An empty list only refreshes the sort indicator; otherwise the saved orders replace the
    // current ones, skipping unknown ids. The table must be sortable.
    if (states.isEmpty ()) {
      this.headerSorter.updateTableSortIndicator ();
    } else {
      restoreColumnStates (states, true);
    }
  }


  public void applyColumnStates (@NotNull final SortSpec... specs) {
    // Unlike setColumnStates, an unknown column id here throws a BugException.
    restoreColumnStates (Arrays.asList (specs), false);
    packColumnsIfNeeded ();
  }


  public void selectAll () {
    // Avoid a costly re-selection if everything is selected already.
    if (this.table.getSelectionCount () == this.table.getItemCount ()) {
      return;
    }
    this.table.selectAll ();
    // Sends an SWT Selection event to the table's listeners; the Runnable selection listeners are
    // not run directly.
    this.table.notifyListeners (SWT.Selection, null);
  }


  public void setLinkHandler (@NotNull final StateStore linkHandler) {
    // A link handler may be set only once.
    assertTrue (this.linkHandler  ==  null);
    this.linkHandler = linkHandler;
  }


  /**
   * beginUpdate and endUpdate nest as a counter; while it is above zero, fireSelectionListeners
   * returns at once, and endUpdate asserts there is an open call.
   */
  public void beginUpdate () {
    assertTrue (this.suspendDepth < Integer.MAX_VALUE);
    this.suspendDepth ++;
  }


  /**
   * True while updates are suspended by beginUpdate.
   */
  public boolean isBusy () {
    return this.suspendDepth > 0;
  }


  public void endUpdate () {
    assertTrue (this.suspendDepth > 0);
    this.suspendDepth --;
  }


  public void fireSelectionEvent () {
    this.table.notifyListeners (SWT.Selection, null);
  }


  public void setEmptyMessage (@Nullable final String message) {
    // The message is handed to ThemeUtils as the table's skin class.
    ThemeUtils.setSkinClass (message, this.table);
  }


  public void enableDrag (final int operations, final Transfer [] transferAgents,
                          final DragSourceAdapter dragHandler) {
    final PointAwareDragSource dragSource = new PointAwareDragSource (this.table, operations);
    dragSource.setTransfers (transferAgents);
    dragSource.addDragSourceListener (dragHandler);
  }


  @Nullable
  public Pair getCellAt (@NotNull final Point hit, final int column) {
    // A hit below the last item or in empty space returns null.
    final TableItem item = this.table.getItem (hit);
    if (item  ==  null) {
      return null;
    }
    // column is a creation index and must lie between 0 and the column count minus one.
    assertTrue (RangeUtils.isInRange (0L, column, this.table.getColumnCount () - 1));
    final Rectangle bounds = item.getBounds (column);
    if (!bounds.contains (hit)) {
      return null;
    }
    final int itemIndex = this.table.indexOf (item);
    // The item's index is the row's index in rows, because fillItemData binds rows by index.
    return new Pair (this.rows.get (itemIndex),
        bounds);
  }


  public void enableCellTooltips () {
    // The tooltip's maximum width is a quarter of the display width, for example 480 on a display
    // 1920 wide.
    enableCellTooltips ((int) (this.table.getDisplay ().getBounds ().width * 0.25));
  }


  public void enableCellTooltips (@Nullable final Integer tooltipMaxWidth) {
    final Tooltip tooltip = new Tooltip (this.table, tooltipMaxWidth);
    tooltip.setDelay (10000);
    tooltip.setVerticalOffset (this.table.getItemHeight ());
    // Positions outside any cell give no HeaderData, and then the tooltip is left empty.
    tooltip.setProvider ((pos, out) -> {
      final HeaderData info = getCellInfo (pos);
      if (info  ==  null) {
        return;
      }
      ((TableModel) info.b).fillCell (info.a, ((Integer) info.c).intValue (), out);
    });
  }


  public @Nullable
  HeaderData getCellInfo (final Point pos) {
    final TableItem item = this.table.getItem (pos);
    if (item  ==  null) {
      return null;
    }

    // The index is a creation index, the same one table.getColumn expects.
    final int column = getColumnIndexAt (item, pos);
    if (column < 0) {
      return null;
    }

    final TableColumn tableColumn = this.table.getColumn (column);
    final Object row = getRowObject (item);
    final TableModel model = getColumnDefinition (tableColumn);
    // The last argument is the y offset inside the item: a click at y 130 on an item whose top is
    // at 120 gives 10.
    return new HeaderData (row, model, pos.x,
          pos.y - item.getBounds ().y);
  }


  /**
   * Nested calls switch redraw off only on the first false and back on only on the last true.
   * Example: false, false, true, true calls setRedraw(false) once and setRedraw(true) once. A true
   * without a matching false trips the assertion.
   */
  public void setRedrawing (final boolean redraw) {
    if (redraw) {
      assertTrue (this.redrawDepth > 0);
      this.redrawDepth --;
      if (this.redrawDepth > 0) {
        return;
      }
    } else {
      this.redrawDepth ++;
      if (this.redrawDepth > 1) {
        return;
      }
    }
    this.table.setRedraw (redraw);
  }


  @NotNull
  public Object getRowObject (final TableItem item) {
    return item.getData ();
  }


  public void setLocalizedHeaders (boolean localizedHeaders) {
    this.localizedHeaders = localizedHeaders;
  }


  public void setEmptyText (final Supplier message) {
    // The supplier is called on every paint while the table has no items; an empty string draws
    // nothing.
    this.table.addListener (SWT.Paint, event -> {
      int rowCount = getRowCount ();
      if (rowCount != 0) {
        return;
      }

      final String m = (String) message.get ();
      if (m.isEmpty ()) {
        return;
      }

      final Color foreground = ThemeUtils.getColor ("table.auxiliary.foregroundLight",
          event.display);
      event.gc.setForeground (foreground);

      // The message is centred in the part of the client area below the header.
      Rectangle clientArea = this.table.getClientArea ();
      if (this.table.getHeaderVisible ()) {
        final int headerHeight = this.table.getHeaderHeight ();
        clientArea.y += headerHeight;
        clientArea.height -= headerHeight;
      }
      WidgetUtils.drawCenteredText (Localization.translateRequired (m,
          ComponentKind.hint,
          this.table), clientArea, event.gc);
    });
  }


  public void resort () {
    // Sorts rows in place with the composite sorter, not unfilteredRows, so the filtered set stays
    // the same. Items are cleared so they fetch their new rows, and the previously selected
    // objects are selected again.
    final List selectedRows = getSelectedRows ();
    this.rows.sort (this.sorter);
    this.table.clearAll ();
    if (this.autoSizeColumns) {
      packColumnsIfNeeded ();
    }
    setSelectedItems (selectedRows, autoScrollEnabled.getValueSynchronized ());
  }


  private void applyFunctionWithRefresh (@NotNull final Function function,
                                         final boolean refresh) {
    SearchTableFunction.create (this, function, refresh);
  }


  private void revealItem (@NotNull final Object item) {
    // The item must be among the current rows; indexOfRow gives -1 otherwise.
    final TableItem tableItem = this.table.getItem (indexOfRow (item));
    this.table.showItem (tableItem);
  }


  final void copySelectionToClipboard () {
    // Copies one line per selected row and one tab-separated cell per visible column, in display
    // order. Two rows by three columns give "a\tb\tc\n" twice over, and a null cell text is
    // appended as "null".
    final List rows = getSelectedRows ();
    if (rows.isEmpty ()) {
      return;
    }

    final StringBuilder result = new StringBuilder ();
    final List columns = getVisibleColumns ();
    for (final Object row : rows) {
      int columnIndex = 0;
      for (final Object column : columns) {
        final String content = ((TableModel) column).getText (row);
        if (columnIndex > 0) {
          result.append ('\t');
        }
        result.append (content);
        columnIndex ++;
      }
      result.append ('\n');
    }

    DisplayManager.copyToClipboard (result.toString ());
  }


  void measureCell (final Event event) {
    final int columnIndex = event.index;
    final int columnCount = this.table.getColumnCount ();
    // Events for a column index outside the current columns are ignored.
    if (columnIndex < 0  ||  columnIndex >= columnCount) {
      return;
    }

    final Object row = getRowObject ((TableItem) event.item);
    final TableModel column = getColumnDefinitionAt (columnIndex);
    column.onMeasureItem (event, row);
  }


  void eraseCell (final Event event) {
    // Paints the selection background over the cell, then clears both bits so the native table
    // does not draw its own background or selection over it.
    if ((event.detail & (SWT.BACKGROUND | SWT.SELECTED))  !=  0) {
      WidgetUtils.applySelectionBackground (event);
      event.gc.fillRectangle (event.x, event.y, event.width, event.height);
      event.detail &= ~ (SWT.BACKGROUND | SWT.SELECTED);
    }
  }


  void paintCell (final Event event) {
    // The selection foreground is set before the column's definition draws the cell.
    WidgetUtils.applySelectionForeground (event);
    final Object row = getRowObject ((TableItem) event.item);
    final TableModel definition = getColumnDefinitionAt (event.index);
    definition.onEraseItem (event, row);
  }


  void fillItemData (final Event event) {
    final int index = event.index;
    // Indices outside rows are ignored, for example requests for an item after rows has shrunk.
    if (index < 0  ||  index >= this.rows.size ()) {
      return;
    }
    final TableItem item = (TableItem) event.item;
    final Object row = requireNotNull (this.rows.get (index));
    // Storing the row on the item is what getRowObject reads later for hit tests, painting and
    // tooltips.
    item.setData (row);
    if (this.rowColorizer != null) {
      item.setBackground (ColorValue.resolve ((ColorValue) this.rowColorizer.apply (row), this.table));
    }
    if (this.foregroundProvider != null) {
      item.setForeground (ColorValue.resolve (this.foregroundProvider.getForeground (row), this.table));
    }
    // Each column fills its cell using its creation index, then the whole item is redrawn.
    for (final TableColumn column: this.table.getColumns ()) {
      final int columnIndex = this.table.indexOf (column);
      final TableModel definition = getColumnDefinition (column);
      definition.updateItem (item, columnIndex, row);
    }
    final Rectangle bounds = item.getBounds ();
    this.table.redraw (bounds.x, bounds.y, bounds.width, bounds.height, true);
  }


  private TableModel getColumnDefinitionAt (final int index) {
    return getColumnDefinition (this.table.getColumn (index));
  }


  /**
   * Example: columns [A,B,C] with [C,A,D] selected. B is disposed, leaving A at creation index 0
   * and C at 1; D is created at 2; the display order becomes [1,0,2].
   */
  private void rebuildColumns () {
    setRedrawing (false);
    try {
      final List newVisibleColumns = this.columnModel.getSelected ();

      final List garbage = new ArrayList ();
      for (final TableColumn column: this.table.getColumns ()) {
        final TableModel definition = getColumnDefinition (column);
        if (newVisibleColumns.contains (definition)) {
          continue;
        }
        garbage.add (column);
      }
      // The sorter drops columns before they are disposed, so it keeps no disposed column.
      if (this.headerSorter != null) {
        this.headerSorter.removeColumns (garbage);
      }
      for (final Iterator iterator = garbage.iterator (); iterator.hasNext ();) {
        ((TableColumn) iterator.next ()).dispose ();
      }

      final Map sortedColumns = new HashMap ();
      final TableColumn [] physicalColumns = this.table.getColumns ();
      for (final TableColumn column: physicalColumns) {
        // After disposal the remaining columns are numbered by their position in getColumns, which
        // is the creation index setColumnOrder expects.
        sortedColumns.put (getColumnDefinition (column), sortedColumns.size ());
      }
      boolean columnAdded = false;
      for (final Iterator iterator = newVisibleColumns.iterator (); iterator.hasNext ();) {
        final TableModel definition = (TableModel) iterator.next ();
        if (sortedColumns.containsKey (definition)) {
          continue;
        }
        createColumn (definition);
        columnAdded = true;
        sortedColumns.put (definition, sortedColumns.size ());
      }

      final int[] finalOrder = new int [newVisibleColumns.size ()]; {
        int i = 0;
        final Iterator iterator = newVisibleColumns.iterator ();
        for (; iterator.hasNext (); i ++) {
          final TableModel definition = (TableModel) iterator.next ();
          finalOrder[i] = ((Integer) sortedColumns.get (definition)).intValue ();
        }
      }
      this.table.setColumnOrder (finalOrder);

      installLinksIfNeeded ();

      // Items are cleared only when a column was added, so its empty cells get filled through
      // SetData.
      if (columnAdded) {
        this.table.clearAll ();
      }
      packAndRedraw ();
    } finally {
      setRedrawing (true);
    }
    // Runs after redraw is switched back on, and also when no column changed.
    if (afterColumnsChanged  !=  null) {
      afterColumnsChanged.run ();
    }
  }


  private void restoreColumnStates (@NotNull final List sortOrders, final boolean skipUnknownColumns) {
    requireNotNull (this.headerSorter);
    final Map labeledColumns = getColumnsByDefinition ();
    // Sorting is cleared first, so the given orders replace the old ones instead of adding to
    // them.
    this.headerSorter.clearSorting ();
    for (final Iterator iterator = sortOrders.iterator (); iterator.hasNext ();) {
      final SortSpec spec = (SortSpec) iterator.next ();
      final TableModel column = findColumnDefinition (spec.getColumnName ());
      if (column  ==  null) {
        if (skipUnknownColumns) continue;
        throw new BugException ("unknown column ID " + spec.getColumnName ());
      }
      final TableColumn physical = (TableColumn) labeledColumns.get (column);
      // A definition without a physical column, such as a hidden one, is skipped, as is every spec
      // when sorting is disabled.
      if (physical  ==  null  ||  !this.sortingEnabled) continue;
      this.headerSorter.addSortColumn (physical, spec.isDescending ());
    }
    this.headerSorter.updateTableSortIndicator ();
  }


  private void setSelectedIndices (@NotNull final int [] selectionIndices) {
    this.table.setSelection (selectionIndices);
    fireSelectionListeners ();
  }


  private void applySelection (final Collection items, final boolean showFirst) {
    final int selectionCount = getSelectionCount ();
    // Empty to empty changes nothing, and in that case the listeners are not notified either.
    if (items.isEmpty ()  &&  selectionCount == 0) {
      return;
    }

    final int [] indices = toIndices (items);
    // setSelection may scroll the selection into view; deselectAll followed by select leaves the
    // scroll position alone.
    if (showFirst) {
      this.table.setSelection (indices);
    } else {
      // Selecting without setSelection() does not scroll the selection into view.
      this.table.deselectAll ();
      this.table.select (indices);
    }
    fireSelectionListeners ();
  }


  @NotNull
  TableModel getColumnDefinition (@NotNull final TableColumn column) {
    // Every column made by createColumn carries its definition under this data key; a column
    // without one fails requireNotNull.
    return (TableModel) requireNotNull (column.getData
        ("miratra.columnDefinition"));
  }


  private Map getColumnsByDefinition () {
    final Map result = new HashMap ();
    final TableColumn [] physicalColumns = this.table.getColumns ();
    for (final TableColumn column: physicalColumns) {
      result.put (getColumnDefinition (column), column);
    }
    return result;
  }


  @Nullable
  private TableModel findColumnDefinition (@NotNull final String columnName) {
    // Linear search by key; the first definition whose key equals the name wins.
    for (final TableModel column: (Collection<TableModel>) this.columnModel.getKeys ()) {
      final String id = column.getKey ();
      if (columnName.equals (id)) {
        return column;
      }
    }
    return null;
  }


  private void fireRefresh () {
    for (final Iterator iterator = refreshListeners.iterator (); iterator.hasNext ();) {
      ((java.lang.Runnable) iterator.next ()).run ();
    }
  }


  @NotNull
  private TableColumn createColumn (@NotNull final TableModel definition) {
    final int style = definition.isRightAligned () ? SWT.RIGHT: SWT.LEFT;
    final TableColumn result = new TableColumn (this.table, style);
    final String columnKey = definition.getKey ();
    // The header shows either the translated key or the raw key, depending on localizedHeaders.
    result.setText (this.localizedHeaders ? Localization.translateRequired (columnKey,
        ComponentKind.tableColumn, this.parent): columnKey);
    result.setData ("miratra.columnDefinition", definition);
    result.setMoveable (this.columnsMovable);
    // A column can be resized only when the table allows it and its definition is editable.
    result.setResizable (this.columnsResizable  &&  definition.isEditable ());
    definition.addFilter (this);
    final Listener l = event -> {
      if (event.type == SWT.Resize) {
        // Widths set before the first rows arrive are not written into the column model.
        if (this.widthTracking) {
          final EntryState state = this.columnModel.get (definition);
          final int currentWidth = result.getWidth ();
          state.setSize (currentWidth, WidgetUtils.getDpiFactorOf (this.table));
        }
      } else if (event.type == SWT.Dispose) {
        // The filter added above is removed when the column is disposed.
        definition.removeFilter (this);
      }
    };
    if (result.getResizable ()) {
      result.addListener (SWT.Resize, l);
    }
    result.addListener (SWT.Dispose, l);
    // A column gets sorting only if its definition supplies a comparator.
    if (this.headerSorter != null  &&  this.sortingEnabled) {
      final RowComparator comparator = definition.getComparator ();
      if (comparator != null) {
        this.headerSorter.registerColumn (result, comparator);
      }
    }
    return result;
  }


  private void installLinksIfNeeded () {
    if (linkListener  != null)
      return;

    // All definitions in the model are checked, hidden ones too, so a hidden link column still
    // installs the listener.
    for (final TableModel column: (Collection<TableModel>) this.columnModel.getKeys ()) {
      if (column instanceof ObjectPointMapper) {
        installLinkListener ();
        break;
      }
    }
  }


  private void installLinkListener () {
    if (linkListener != null) {
      return;
    }
    // MouseMove switches the hand cursor on over links. A left MouseUp on a String link goes to
    // linkHandler.setValue; other values go to hyperlinkClicked when the handler is a
    // HyperlinkListener.
    linkListener = event -> {
      switch (event.type) {
        case SWT.MouseMove: {
          final boolean onLink = getLinkAt (event.x, event.y) != null;
          hoverCursor.setActive (onLink);
          break;
        }
        case SWT.MouseExit:
          hoverCursor.setActive (false);
          break;
        case SWT.MouseUp: {
          if (event.button != 1) break;
          final Object value = getLinkAt (event.x, event.y);
          if (value == null) break;
          if (this.linkHandler != null) {
            if (value instanceof String) {
              this.linkHandler.setValue ((String) value, null);
            } else if (this.linkHandler instanceof HyperlinkListener) {
              ((HyperlinkListener) linkHandler).hyperlinkClicked (value);
            }
          }
          break;
        }
        // MenuDetect is not registered here; installMenuDetect forwards it. Display coordinates
        // are converted to control coordinates, and doit is set to false so the row context menu
        // is not shown after the link menu.
        case SWT.MenuDetect: {
          final Point coordinate = this.table.toControl (event.x, event.y);
          final Object value = getLinkAt (coordinate.x, coordinate.y);
          if (this.linkHandler != null  &&  value instanceof String) {
            PopupMenus.showMenuAtXY (
                gt -> this.linkHandler.setValueWithMenu ((String) value, null, gt, this.table),
                event.x, event.y, this.table);
            event.doit = false;
          }
        }
      }
    };
    this.table.addListener (SWT.MouseExit, linkListener);
    this.table.addListener (SWT.MouseMove, linkListener);
    this.table.addListener (SWT.MouseUp, linkListener);
  }


  @Nullable
  private Object getLinkAt (final int x, final int y) {
    final Point pos = new Point (x, y);
    final TableItem item = this.table.getItem (pos);
    if (item == null) return null;
    final TableColumn [] columns = this.table.getColumns ();
    if (columns.length == 0) return null;
    final int column = getColumnIndexAt (item, pos);
    if (column < 0) return null;
    final TableModel definition = getColumnDefinition (columns[column]);
    if (!(definition instanceof ObjectPointMapper)) {
      return null;
    }

    final Object row = getRowObject (item);
    final Rectangle bounds = item.getBounds (column);
    // The point passed on is relative to the cell's top-left: x 150 inside a cell starting at 120
    // gives 30.
    final Object value = ((ObjectPointMapper) definition).map (row, new Point (x - bounds.x, y - bounds.y));
    return value != null ? value: null;
  }


  private int getColumnIndexAt (@NotNull final TableItem item, @NotNull final Point pos) {
    final int columnCount = this.table.getColumnCount ();
    // Returns the creation index of the first column whose cell contains the point, or -1, for
    // example right of the last column.
    for (int column = 0; column < columnCount; column ++) {
      if (item.getBounds (column).contains (pos)) {
        return column;
      }
    }
    return -1;
  }


  private void installMenuDetect () {
    this.table.addListener (SWT.MenuDetect, event -> {
      if (event.type != SWT.MenuDetect) {
        return;
      }
      if (this.selectOnRightClick) {
        // With select-on-right-click on, the event is passed to WidgetUtils.focusOnEvent before
        // any menu is shown.
        WidgetUtils.focusOnEvent (event);
      }
      Point pos = this.table.getDisplay ().map (null, this.table, event.x, event.y);
      final Rectangle clientArea = this.table.getClientArea ();
      // The header band starts at the client area's top and is getHeaderHeight high.
      final boolean mouseInHeader = clientArea.y <= pos.y  &&  pos.y < clientArea.y + this.table.getHeaderHeight ();
      if (mouseInHeader) {
        if (this.headerMenuEnabled) {
          PopupMenus.showMenuAtXY (gt -> {
            addHeaderMenu (pos, gt);
          }, event.x, event.y, this.table);
        }
      } else {
        // Selection listeners run before the row menu opens, even if the selection did not change;
        // the link listener can then take the event and stop the row menu.
        fireSelectionListeners ();
        if (this.linkListener != null) {
          this.linkListener.handleEvent (event);
          if (!event.doit) return;
        }
        if (contextMenu != null) {
          PopupMenus.showMenuAtPoint (contextMenu, new Point (event.x, event.y), this.table);
        }
      }
    });
  }


  private void addHeaderMenu (final Point pos, MenuBuilder menuBuilder) {
    // Visible columns are listed first, then hidden ones; the copy action is added only when rows
    // are selected.
    for (final String name: (List<String>) this.columnState.getVisibleNames ()) {
      addColumnMenuItem (name, true, menuBuilder);
    }
    for (final String name: (List<String>) this.columnState.getHiddenNames ()) {
      addColumnMenuItem (name, false, menuBuilder);
    }

    if (getSelectionCount () > 0) {
      menuBuilder.markSeparatorNeeded ();
      final CopyColumnAction action = new CopyColumnAction (
          this, "Copy Selection in Column", pos);
      menuBuilder.add (action);
    }
  }


  private void addColumnMenuItem (final String name, final boolean visible, MenuBuilder menuBuilder) {
    final TableModel column = requireNotNull (findColumnDefinition (name));
    // Check-box columns get no menu item, so they cannot be hidden through this menu.
    if (column instanceof CheckBoxRenderer) {
      return;
    }
    final String title = name;
    final ItemRunner getter = checked ->  {
      // The item sets the opposite of the visibility the column had when the menu was built; a
      // null result means nothing changed, and the column is not shown.
      final TableModel definition = this.columnState.setColumnVisible (name, !visible);
      if (definition  ==  null) return;
      final TableColumn physical = requireNotNull (findColumn (definition));
      this.table.showColumn (physical);
      if (this.afterColumnsChanged  !=  null) {
        this.afterColumnsChanged.run ();
      }
    };
    final Action menuItem = ColumnMenuItems.create (title, visible, getter);
    menuBuilder.add (menuItem);
  }


  private void packColumnsIfNeeded () {
    // With a configurer, column widths are left entirely to it.
    if (this.configurer != null) {
      return;
    }
    if (this.widthTracking) {
      redrawVisibleRows ();
    }
    packColumns ();
  }


  public void packColumns () {
    setRedrawing (false);
    try {
      boolean firstColumn = true;
      for (final TableColumn column: this.table.getColumns ()) {
        column.pack ();
        int newWidth = column.getWidth ();
        if (firstColumn) {
          // On Linux the first column gets 5 extra pixels, so a packed width of 80 becomes 85.
          if (Platform2.isLinux ()) {
            newWidth += 5;
            column.setWidth (newWidth);
          }
          firstColumn = false;
        }
        if (Platform2.isMacOs ()) {
          // On macOS a column gets 2 extra pixels when the table is not yet visible.
          if (!this.table.isVisible ()) {
            newWidth += 2;
            column.setWidth (newWidth);
          }
        }
        // Packed widths are stored only once rows have been assigned, matching the resize
        // listener.
        if (this.widthTracking) {
          TableModel definition = getColumnDefinition (column);
          EntryState state = this.columnModel.get (definition);
          state.setSize (newWidth, WidgetUtils.getDpiFactorOf (this.table));
        }
      }
    }
    finally {
      setRedrawing (true);
    }
  }


  private List filterRows (@NotNull final List newRows) {
    if (this.filterText == null  ||  this.filterText.isEmpty ()) {
      return new ArrayList (newRows);
    }
    final Predicate pattern = IgnoreCasePatternFactory.IGNORE_CASE_CONTAINS.createPattern (this.filterText);
    // Only columns that exist in the table are searched, so a non-empty filter needs createTable
    // to have run; a row is kept at its first matching column, and null texts never match.
    final TableColumn [] columns = this.table.getColumns ();
    final List result = new ArrayList ();
    for (final Object row : newRows) {
      for (final TableColumn column: columns) {
        final String text = getColumnDefinition (column).getText (row);
        if (text != null  &&  pattern.test (text)) {
          result.add (row);
          break;
        }
      }
    }
    return result;
  }


  /**
   * Splits the client width that the unweighted columns leave free among the weighted columns,
   * by weight; nothing changes when no width is left.
   */
  private void distributeExtraWidth () {
    final TableColumn [] columns = this.table.getColumns ();
    int otherWidth = 0;
    int totalWeight = 0;
    for (int i = 0; i < columns.length; i ++) {
      final Integer weight = (Integer) this.columnWeights.get (i);
      if (weight != null) {
        totalWeight += weight;
      } else {
        otherWidth += columns[i].getWidth ();
      }
    }
    // Example: a client width of 600 and unweighted columns 200 wide leave 400; with weights 1 and
    // 3, the columns get 100 and 300. Integer division drops any remainder, so 401 free pixels
    // give the same widths.
    final int freeWidth = this.table.getClientArea ().width - otherWidth;
    if (freeWidth <= 0  ||  totalWeight <= 0) {
      return;
    }
    for (int i = 0; i < columns.length; i ++) {
      final Integer weight = (Integer) this.columnWeights.get (i);
      if (weight != null) {
        columns[i].setWidth (freeWidth * weight / totalWeight);
      }
    }
  }


  private void packAndRedraw () {
    redrawVisibleRows ();
    applyStoredWidths ();
  }


  private void applyStoredWidths () {
    final int dpiFactor = WidgetUtils.getDpiFactorOf (this.table);
    final TableColumn [] columns = this.table.getColumns ();
    for (int i = 0; i < columns.length; i ++) {
      final TableColumn column = columns[i];
      // A configurer can exclude columns; those keep their width.
      if (this.configurer != null  &&  !this.configurer.isColumnEnabled (i, column)) {
        continue;
      }
      final TableModel definition = getColumnDefinition (column);
      final EntryState state = this.columnModel.get (definition);
      int size = state.getSize (dpiFactor);
      // A stored width of zero or less means none is stored; check-box columns are always packed.
      if (size <= 0  ||  definition instanceof CheckBoxRenderer) {
        // No stored width: pack the column and store the resulting width.
        int oldWidth = column.getWidth ();
        column.pack ();
        size = column.getWidth ();
        // On Linux, text columns keep the larger of their old and packed widths, and anything
        // under 5 pixels per DPI factor becomes 50 per factor: with a factor of 2, packed 6 and
        // old 4 give 100.
        if (Platform2.isLinux ()) {
          if (definition instanceof TextComparator) {
            final int packedWidth = size;
            size = Math.max  (oldWidth, packedWidth);
            if (size < 5 * dpiFactor) {
              size = 50 * dpiFactor;
            }
            if (packedWidth  !=  size) {
              column.setWidth (size);
            }
          }
        }
        if (log.isDebugEnabled ()) {
          log.debug (definition.getKey () + " : " + size);
        }
        state.setSize (size, dpiFactor);
      } else {
        column.setWidth (size);
      }
    }
  }


  private void redrawVisibleRows () {
    final List currentRows = getRows ();
    if (currentRows.isEmpty ()) {
      return;
    }
    int visibleRows = currentRows.size ();
    // With resizable columns, only the first minRowCountToLoad rows are redrawn, for example 50 of
    // 1000; otherwise all rows are redrawn.
    if (columnsResizable) {
      visibleRows = Math.min (minRowCountToLoad, visibleRows);
    }
    for (int row = 0; row < visibleRows; row ++) {
      final Rectangle bounds = this.table.getItem (row).getBounds ();
      this.table.redraw (bounds.x, bounds.y, bounds.width, bounds.height, true);
    }
  }


  @Nullable
  private TableColumn findColumn (@NotNull final TableModel definition) {
    for (final TableColumn column: this.table.getColumns ()) {
      // Compares definitions by identity, not equals.
      if (getColumnDefinition (column) == definition) {
        return column;
      }
    }
    return null;
  }


  // Uses internal SWT Cocoa API via reflection.
  private void enableAlternatingRows (final Table table) {
    // Reaches into the Cocoa table's native view by reflection; any failure is logged, and the
    // table keeps its plain background.
    try {
      final Class tableClass = table.getClass ();
      Field view = tableClass.getField ("view");
      view.setAccessible (true);
      Object nsTable = view.get (table);
      tableClass.getClassLoader ().loadClass ("org.eclipse.swt.internal.cocoa.NSTableView").getDeclaredMethod
          ("setUsesAlternatingRowBackgroundColors", boolean.class).invoke (nsTable, true);
    } catch (final Exception e) {
      log.error ("Could not enable alternative row background colors", e);
    }
  }


  private void setSystemFont () {
    this.table.setFont (this.parent.getDisplay ().getSystemFont ());
  }


  final void fireSelectionListeners () {
    if (suspendDepth > 0) return;
    // Copying to an array first lets a listener add or remove listeners without breaking the loop.
    final Runnable[] listeners = (Runnable[]) this.selectionListeners.toArray (new Runnable[0]);
    for (final Runnable listener : listeners) {
      listener.run ();
    }
  }


  private int[] toIndices (final Collection items) {
    int [] result = new int [items.size ()];
    final Iterator iterator = items.iterator ();
    int position = 0;
    while (iterator.hasNext ()) {
      // indexOfRow matches the first equal row, so duplicates map to the same index. Example: rows
      // [a,b,c] and items in the order c, x, a give [2,0].
      final int itemIndex = indexOfRow (iterator.next ());
      if (itemIndex < 0) {
        // Items that are not among the rows are skipped.
        continue;
      }
      result [position++] = itemIndex;
    }
    // When items were skipped, the array is shortened to the indices found.
    if (position < result.length) {
      int [] compacted = new int [position];
      System.arraycopy (result, 0, compacted, 0, position);
      result = compacted;
    }
    return result;
  }


  private int indexOfRow (Object item) {
    return this.rows.indexOf (item);
  }


  final int getVisibleRowCount () {
    // Rounds down and never goes below 1: a client height of 200, a header of 20 and items 18 high
    // give 180 / 18 = 10.
    return Math.max (1, (this.table.getClientArea ().height - this.table.getHeaderHeight ()) /
                        this.table.getItemHeight ());
  }
}
