/*
 * Implements a scrollable, owner-drawn list table on SWT. A Composite holds a custom table control
 * and a Slider, and subclasses supply the row painting and the tooltip text. Selection, lead and
 * anchor live in an ItemSelection model. Mutations from the public API and from mouse, key, wheel
 * and slider events are wrapped in runUpdate, which can nest. On the outermost call it compares a
 * captured ViewState before and after, notifies the model, visible-range and change listeners, and
 * repaints. When double buffering is on, painting goes through an offscreen image that is rebuilt
 * only when the captured view state or the client size changes.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Slider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for tables whose rows are drawn by a subclass through paintRows. Its disposal state
 * is the state of its container composite.
 */
public abstract class AbstractTable implements DisposalCondition {
   private static final Logger2 log = Log.getLogger("base.table");
   /**
    * Outside release builds this is true, and the snapshot and selection consistency assertions in
    * updateSelection are evaluated; otherwise they are short-circuited.
    */
   private static final boolean debugChecks = !DebugFlags.isRelease();
   /**
    * Default for double buffering off Linux, and the preferred value stored there: true unless the
    * dark theme is in use.
    */
   public static final boolean defaultDeviceZoom = !WidgetUtils.useDarkTheme;
   private static final BooleanProperty deviceZoomPref = new UseImageBufferProperty();
   /**
    * Assigned once in the static block from the platform check, then masked against event
    * stateMask to detect the platform's command modifier.
    */
   private static final int commandMask;
   private final Composite container;
   final TableHost tableControl;
   private final Slider scrollBar;
   /**
    * Pixel height of one row, fixed at construction from the font; all row-to-y and y-to-row
    * conversions divide or multiply by it.
    */
   final int rowHeight;
   private final List changeListeners;
   private final List modelListeners;
   private final List visibleRangeListeners;
   /**
    * Scroll bar units per row: rowHeight on Linux, so the slider moves in pixels, and 1 elsewhere,
    * so it moves by whole rows.
    */
   private final int scrollUnit;
   final ItemSelection model;
   final TableColors palette;
   private boolean doubleBuffered;
   /**
    * Index of the first painted row. It is kept within the clampTopRow range after resizes and
    * selection updates.
    */
   int topRow;
   /**
    * Row of the insertion/drop cursor, or -1 when none. It is drawn only together with a non-null
    * cursorState.
    */
   private int cursorRow;
   /**
    * Where the cursor sits relative to cursorRow. With at, that row is painted as selected; with
    * before or after, a marker line is drawn on the row's upper or lower edge.
    */
   @Nullable
   private Placement cursorState;
   boolean autoScroll;
   boolean readOnly;
   /**
    * Once set by a key press, this enables the dashed lead-row outline that paint draws for
    * read-only tables.
    */
   boolean modifiedKeyPressed;
   /**
    * Nesting count of runUpdateWith calls. Listeners and repaint run only when it drops back to
    * zero, and paintControl skips painting while it is positive.
    */
   private int updateDepth;
   @Nullable
   private ContextMenuListener selectionHandler;
   @Nullable
   private Supplier emptyTextSupplier;
   @Nullable
   private Listener doubleClickListener;
   private PopupMenuFiller contextMenu;
   /**
    * True between a left-button press on a row and its release. onMouseUp runs its selection step
    * only if it is still set, and a double click or a cursor change clears it.
    */
   private boolean pressed;
   /**
    * Re-entry guard for updateScrollBarState while it changes the slider.
    */
   private boolean updatingScroll;
   /**
    * Client width and height recorded at the last resize. They size the offscreen image and bound
    * the visible rows in scrollToFocused.
    */
   private int paintWidth;
   private int paintHeight;
   /**
    * State that the offscreen image was last painted for; repaint sets it to null to force a fresh
    * render.
    */
   @Nullable
   private ViewState lastPaintState;
   Image offscreenImage;
   private boolean alwaysRefresh;
   /**
    * Set when the selection handler was told about a menu at a position, so the next outermost
    * update notifies model listeners even if the selection did not change.
    */
   private boolean pendingNotify;
   /**
    * Single-slot hooks filled through addListener and consulted by the mouse and menu handlers
    * before their default handling.
    */
   private Listener mouseDownListener;
   private Listener mouseUpListener;
   private Listener menuDetectListener;

   /**
    * Measures the font height with a temporary GC, rounds odd heights up to even, and adds two
    * pixels per DPI factor. For example, height 15 at factor 1 gives 15+1+2 = 18, and height 16
    * gives 16+0+2 = 18.
    */
   public static int measureRowHeight(Control control) {
      GC gc = new GC(control);

      int height2;
      try {
         int height = gc.getFontMetrics().getHeight();
         height2 = height + height % 2 + 2 * WidgetUtils.getDpiFactorOf(control);
      } finally {
         gc.dispose();
      }

      return height2;
   }

   protected AbstractTable(Composite parent) {
      this(parent, 0);
   }

   /**
    * Builds the container, table control and hidden slider, picks double buffering, measures the
    * row height and wires the event, tooltip, slider and wheel listeners. rowHeight must be known
    * before scrollUnit, updateClientSize and the tooltip offset use it.
    */
   protected AbstractTable(Composite parent, int tableStyle) {
      this.changeListeners = new ArrayList();
      this.modelListeners = new ArrayList();
      this.visibleRangeListeners = new ArrayList();
      this.model = new ItemSelection();
      this.autoScroll = true;
      // Constructed here rather than at the field so it exists before the palette, table control
      // and slider are created inside it.
      this.container = new Composite(parent, 4456448);
      this.palette = this.createPalette(parent.getDisplay());
      this.tableControl = new TableHost(this, this.container, tableStyle);
      ThemeUtils.setSkinClass("table", this.tableControl);
      // The palette is updated in place on theme change, so the colors picked up by later paints
      // follow the theme.
      ThemeUtils.setThemeHandler(this.tableControl, (theme) -> {
         this.palette.applyTheme(theme);
      });
      this.scrollBar = WidgetFactory.createSlider(this.container);
      // Hidden at first; updateScrollBarState shows it only when there are more items than visible
      // rows.
      this.scrollBar.setVisible(false);
      // Only the table takes part in tab traversal; the slider is skipped.
      this.container.setTabList(new Control[]{this.tableControl});
      GridBuilder pl = GridBuilder.create(this.container, true);
      pl.reset();
      // The table fills the container; the slider, when shown, stands at its right.
      pl.add(this.tableControl, pl.grabRow(), pl.addFillColumn(), Alignment.FILL, Alignment.FILL);
      pl.add(this.scrollBar, pl.sameRow(), pl.addDefaultColumn(), Alignment.FILL, Alignment.FILL);
      // On Linux double buffering depends on the deviceZoom system property being 100; elsewhere
      // it follows defaultDeviceZoom. The stored value is whatever the preference's setValue
      // returns.
      this.doubleBuffered = deviceZoomPref.setValue(Platform2.isLinux() ? SystemProperties.getIntProperty("org.eclipse.swt.internal.deviceZoom", 100, 200, 100) == 100 : defaultDeviceZoom);
      this.rowHeight = measureRowHeight(this.tableControl);
      this.topRow = 0;
      this.scrollUnit = Platform2.isLinux() ? this.rowHeight : 1;
      this.updateClientSize();
      // One dispatcher handles every event type registered below; handleTableEvent acts only on
      // the types its switch names.
      Listener eventHandler = this::handleTableEvent;
      this.tableControl.addListener(9, eventHandler);
      this.tableControl.addListener(1, eventHandler);
      this.tableControl.addListener(31, eventHandler);
      this.tableControl.addListener(11, eventHandler);
      this.tableControl.addListener(15, eventHandler);
      this.tableControl.addListener(16, eventHandler);
      this.tableControl.addListener(3, eventHandler);
      this.tableControl.addListener(4, eventHandler);
      this.tableControl.addListener(35, eventHandler);
      this.tableControl.addListener(12, eventHandler);
      Tooltip tooltip = new Tooltip(this.tableControl);
      tooltip.setDelay(10000);
      tooltip.setVerticalOffset(this.rowHeight);
      // Maps the pointer's y to a row through topRow and rowHeight. The flag starts true, and
      // whatever populateTooltip leaves in it decides whether the tooltip is compact.
      tooltip.setProvider((pos, sink) -> {
         Object item = this.getItem(this.topRow + pos.y / this.rowHeight);
         if (item != null) {
            BooleanFlag interrupted = new BooleanFlag(true);
            this.populateTooltip(item, pos.x, sink, interrupted);
            tooltip.setCompact(interrupted.getValue());
         }
      });
      // Dragging the slider converts its selection back to a row by integer division by
      // scrollUnit, inside an update so listeners and repaint follow.
      this.scrollBar.addListener(13, (ev) -> {
         this.runUpdate(() -> {
            this.topRow = this.scrollBar.getSelection() / this.scrollUnit;
         });
      });
      // Wheel events are consumed and applied to the slider directly. In pixel units the step
      // grows with the view height: count 3 and paintHeight 400 give round(3 × 400^0.67) ≈ 166
      // pixels. In row units the step is the raw count.
      this.tableControl.addListener(37, (ev) -> {
         ev.doit = false;
         int selection = this.scrollBar.getSelection();
         int maximum = this.scrollBar.getMaximum();
         int scrollAmount = this.scrollUnit > 1 ? IntMath.signum(ev.count) * Math.max(1, IntMath.roundToInt(Math.abs(ev.count) * Math.pow(this.paintHeight, 0.67D))) : ev.count;
         if (log.isDebugEnabled()) {
            log.debug("Scrolled " + ev.count + " -> " + scrollAmount);
         }

         // A positive count lowers the selection. It is clamped to 0..maximum, and topRow becomes
         // selection / scrollUnit. For example, selection 500 minus 166 gives 334, and 334 / 18
         // puts row 18 on top.
         int newSelection = RangeUtils.clamp(0, selection - scrollAmount, maximum);
         this.scrollBar.setSelection(newSelection);
         this.runUpdate(() -> {
            this.topRow = this.scrollBar.getSelection() / this.scrollUnit;
         });
      });
   }

   @Override
   public boolean isDisposed() {
      return this.container.isDisposed();
   }

   @NotNull
   protected TableColors createPalette(Display display) {
      return new TableColors(display);
   }

   /**
    * Subclass hook that draws only the visible slice of items. selected also includes a row under
    * an at cursor.
    */
   protected abstract void paintRows(List items, Set selected, int width, int height, int rowHeight, boolean autoScroll, ColorScheme colorScheme, GC gc, Event event);

   /**
    * Subclass hook that fills the tooltip for the item under the pointer. It may clear the flag to
    * make the tooltip non-compact.
    */
   protected abstract void populateTooltip(Object item, int x, StyledTextSink sink, BooleanFlag interrupted);

   /**
    * Called before the rows are painted, with the first and last visible row indices; the default
    * draws nothing.
    */
   protected void paintOverlay(int startRow, int endRow, List items, int width, int rowHeight, GC gc, Event event) {
   }

   /**
    * Runs after every paint, from a finally block, even if painting throws.
    */
   protected void afterPaint() {
   }

   /**
    * Names the table control for accessibility and adds a listener that reports roles through
    * roleProvider.
    */
   public void setAccessibleLabel(@NotNull String accessibleId, @NotNull Function roleProvider) {
      AccessibleNames.setAccessibleName(accessibleId, this.tableControl);
      this.tableControl.getAccessible().addAccessibleControlListener(new ListAccessibility(this, roleProvider));
   }

   public List getSelectedItems() {
      return this.model.getSelectedItems();
   }

   @Nullable
   public Object getFocusedItem() {
      // Returns the lead item, or the first selected one when the model has no lead.
      return this.model.getLeadOrFirstSelected();
   }

   public Control getComposite() {
      return this.container;
   }

   public Control getTableControl() {
      return this.tableControl;
   }

   public int getItemCount() {
      return this.model.size();
   }

   public List getItems() {
      return this.model.getItems();
   }

   /**
    * Replaces the item list using the default updater, which decides whether the resulting repaint
    * is immediate.
    */
   public boolean setSelection(@NotNull List items, boolean autoScroll, @Nullable ViewSnapshot snapshot) {
      return this.updateSelection(items, autoScroll, snapshot, new DefaultUpdater());
   }

   /**
    * Returns false without any update when the list equals the current one. Otherwise it replaces
    * items and selection in one update. A snapshot saved for the same list restores its selection,
    * lead, anchor and top row; else computeSelectionChange decides the new selection and whether
    * focus moved.
    */
   public boolean updateSelection(@NotNull List items, boolean autoScroll, @Nullable ViewSnapshot snapshot, @Nullable Updatable updatable) {
      if (items.equals(this.model.getItems())) {
         return false;
      } else {
         this.runUpdateWith(() -> {
            Pair selectionChange = this.computeSelectionChange(items, this.model, this.model.getItems(), this.model.getSelectedView());
            boolean focusChanged;
            // A snapshot counts only if it was taken for exactly this list, so its selection
            // refers to items still present.
            if (snapshot != null && items.equals(snapshot.items)) {
               Assertions.assertTrue(!debugChecks || (new HashSet(items)).containsAll(snapshot.selection));
               this.model.setSelected(snapshot.selection);
               focusChanged = false;
               this.model.setLeadAndAnchor(snapshot.anchor, snapshot.data);
               this.topRow = snapshot.focusIndex;
            } else {
               Assertions.assertTrue(!debugChecks || (new HashSet(items)).containsAll((Collection)selectionChange.first));
               this.model.setSelected((Collection)selectionChange.first);
               focusChanged = (Boolean)selectionChange.second;
            }

            // Scrolling to the lead happens when requested, when normalizing lead and anchor
            // changed them, or when focus moved.
            boolean normalized = autoScroll;
            if (items.size() > 0) {
               boolean leadAnchorNormalized = this.model.normalizeLeadAnchor();
               normalized = leadAnchorNormalized || autoScroll;
            } else {
               // An empty list has no lead or anchor, and the top row must be 0 for setTopRow's
               // assertion.
               this.model.setLeadAndAnchor((Object)null, (Object)null);
               this.setTopRow(0);
            }

            if (normalized || focusChanged) {
               this.scrollToFocused();
            }

            // Runs last so a restored or scrolled top row cannot leave blank space below the last
            // item.
            this.clampTopRow();
         }, updatable != null ? updatable : new DefaultUpdater());
         return true;
      }
   }

   /**
    * Default selection policy: installs the new items and clears the selection without a focus
    * change. Subclasses can override it to keep a selection across list changes.
    */
   protected Pair computeSelectionChange(@NotNull List items, ItemSelection model, List currentItems, @NotNull Set selectedView) {
      model.setItems(items);
      return new Pair(Collections.emptySet(), false);
   }

   public void addChangeListener(ModelChangeListener l) {
      this.changeListeners.add(l);
   }

   public void addModelListener(ChangeObserver l) {
      this.modelListeners.add(l);
   }

   @Nullable
   public Object getAnchor() {
      // Returns the model's first selected item.
      return this.model.firstSelected();
   }

   public Set getSelection() {
      // Returns a copy from the model, so callers cannot change the live selection through it.
      return this.model.copySelected();
   }

   public void setSelectedItems(boolean showSelection, Object... rows) {
      this.setSelectedItemsList(showSelection, Arrays.asList(rows));
   }

   /**
    * Every item in selection must already be in the table. If the set differs from the current
    * selection, the lead and anchor move to the selected item that comes first in list order. For
    * example, items [a,b,c,d] with selection {d,b} make b the lead.
    */
   public void setSelectedItemsList(boolean showSelection, Collection selection) {
      Assertions.assertTrue(new HashSet(this.model.getItems()).containsAll(new HashSet(selection)));
      this.runUpdate(() -> {
         if (!Objects.equals(new HashSet(selection), this.model.copySelected())) {
            if (selection.size() > 0) {
               Object lead = null;
               Iterator iterator = this.model.getItems().iterator();

               while(iterator.hasNext()) {
                  Object row = iterator.next();
                  if (selection.contains(row)) {
                     lead = row;
                     break;
                  }
               }

               if (lead != this.model.getLead()) {
                  this.model.setLeadAndAnchor(lead, lead);
               }
            }

            this.model.setSelected(selection);
         }

         // Scrolling happens even when the selection was already equal, so callers can just reveal
         // it.
         if (showSelection && selection.size() > 0) {
            this.scrollToFocused();
         }

      });
   }

   /**
    * Scrolls to the lead only if something is selected, inside an update so the scroll bar and
    * listeners follow.
    */
   public void revealCursor() {
      if (this.model.selectedCount() > 0) {
         this.runUpdate(this::scrollToFocused);
      }

   }

   /**
    * Only one handler may be set. It is told which row and position a context menu opens at, and
    * is told again with nulls when the menu closes.
    */
   public void setSelectionHandler(@NotNull ContextMenuListener handler) {
      Assertions.assertTrue(this.selectionHandler == null);
      this.selectionHandler = handler;
   }

   public void addVisibleRangeListener(VisibleRangeListener l) {
      this.visibleRangeListeners.add(l);
   }

   public void refresh() {
      this.repaintNow();
   }

   public void redrawTable() {
      this.tableControl.redraw();
   }

   public void setContextMenu(PopupMenuFiller menu) {
      this.contextMenu = menu;
   }

   /**
    * Converts a y in control pixels to an item index through topRow; returns -1 for a point below
    * the last item. For example, rowHeight 18, topRow 10 and y 50 give row 12.
    */
   public int getRowIndexAtY(int y) {
      int rowIndex = y / this.rowHeight + this.topRow;
      return rowIndex < this.model.size() ? rowIndex : -1;
   }

   /**
    * Returns a key built from the item under the point, x in row-height steps and y's offset
    * within the row. For example, rowHeight 18, topRow 10, x 40 and y 50 give item 12 with 2 and
    * 14.
    */
   @Nullable
   public CacheKey getItemAt(int x, int y) {
      Object item = this.getItem(y / this.rowHeight + this.topRow);
      return item == null ? null : new CacheKey(item, x / this.rowHeight, y % this.rowHeight);
   }

   /**
    * Inverse of the row lookup: the top row maps to 0, and rows above it get negative y values.
    */
   public int rowToY(int row) {
      return (row - this.topRow) * this.rowHeight;
   }

   public int getRowHeight() {
      return this.rowHeight;
   }

   @Nullable
   public Object getItem(int index) {
      return this.model.getItem(index);
   }

   public int getTopRow() {
      return this.topRow;
   }

   /**
    * A no-op when the value is unchanged. The target must be 0 for an empty list or a valid index
    * otherwise, and the change runs as an update.
    */
   public void setTopRow(int topRow) {
      if (topRow != this.topRow) {
         if (this.model.size() == 0) {
            Assertions.assertTrue(topRow == 0);
         } else {
            Assertions.assertTrue(topRow >= 0 && topRow < this.model.size());
         }

         this.runUpdate(() -> {
            this.topRow = topRow;
         });
      }
   }

   /**
    * At least 1 even when the control is shorter than a row. Partial rows are not counted: a
    * height of 100 with rows of 18 gives 5.
    */
   public int getVisibleRowCount() {
      return Math.max(1, this.tableControl.getSize().y / this.rowHeight);
   }

   @NotNull
   public ViewSnapshot saveState() {
      // Captures the items, a copy of the selection, the top row, the lead and the anchor, for
      // restoring through setSelection or updateSelection with the same list.
      return new ViewSnapshot(this.model.getItems(), this.model.copySelected(), this.topRow, this.model.getLead(), this.model.getAnchor());
   }

   /**
    * Wraps the callback so it gets the item under the click; clicks below the last row are
    * ignored.
    */
   public void setDoubleClickHandler(DoubleClickListener action) {
      this.setDoubleClickListener((event) -> {
         Object item = this.getItem(this.topRow + event.y / this.rowHeight);
         if (item != null) {
            action.notifyDoubleClick(item, event.x, event.y);
         }

      });
   }

   /**
    * A single slot, also filled by the activation methods, so only one of them may be used per
    * table.
    */
   public void setDoubleClickListener(Listener doubleClickListener) {
      Assertions.assertTrue(this.doubleClickListener == null);
      this.doubleClickListener = doubleClickListener;
   }

   public void setActivationAction(Action action) {
      this.addActivationListener((event) -> {
         action.run();
      }, action);
   }

   /**
    * Binds one activation to both a double click and the key action's shortcut.
    */
   public void addActivationListener(Listener listener, Action action) {
      this.setDoubleClickListener(listener);
      this.bindKeyAction(action);
   }

   public void bindKeyAction(Action action) {
      // Registers the action for a fixed key combination on the table control.
      ShortcutDispatcher.register(action, ControlLayout.of(0, 13), this.tableControl);
   }

   public void setEmptyTextSupplier(Supplier emptyTextSupplier) {
      this.emptyTextSupplier = emptyTextSupplier;
   }

   public void setAlwaysRefresh(boolean alwaysRefresh) {
      this.alwaysRefresh = alwaysRefresh;
   }

   public void focusTable() {
      WidgetUtils.focusIfVisible(this.tableControl);
   }

   public void bindAction(Action action) {
      ShortcutDispatcher.addShortcutHandler(action, this.tableControl);
   }

   /**
    * Releases the mouse capture and clears the cursor; returns true only if the outermost update
    * repainted.
    */
   public boolean clearCursor() {
      this.tableControl.setCapture(false);
      return this.runUpdate(() -> {
         this.setCursorState(-1, (Placement)null);
      });
   }

   /**
    * A row beyond the last item is accepted only as before the end, which marks insertion after
    * the last row. For example, with 5 items, row 5 before is kept, while row 5 after clears the
    * cursor.
    */
   public boolean setCursorPosition(int row, Placement placement) {
      return this.runUpdate(() -> {
         int size = this.model.size();
         boolean validCursorPosition = row < size || row == size && placement == Placement.before;
         this.setCursorState(validCursorPosition ? row : -1, validCursorPosition ? placement : null);
      });
   }

   /**
    * Skips events already consumed, and runs key handling as one update so a selection change
    * notifies listeners and repaints once.
    */
   public void onKeyPressed(Event event) {
      if (event.doit) {
         this.runUpdate(() -> {
            this.processKeyEvent(event);
         });
      }
   }

   /**
    * Ignores events that carry either of the two excluded modifier bits, and on macOS also ignores
    * command-modified ones. Each recognized navigation key moves the selection by one row, by a
    * page, or to the first or last item, and consumes the event. The page is one row less than the
    * visible count, and never less than one.
    */
   protected void processKeyEvent(Event event) {
      if (event.doit) {
         if ((event.keyCode & ~(commandMask | SWT.MOD2 | SWT.MOD4)) != 0 && !Platform2.isMacOs()) {
            this.modifiedKeyPressed = true;
         }

         if ((event.stateMask & (SWT.MOD3 | SWT.MOD4)) == 0) {
            boolean command = (event.stateMask & commandMask) != 0;
            if (!command || !Platform2.isMacOs()) {
               boolean shift = (event.stateMask & 131072) != 0;
               Set oldSelection = this.model.copySelected();
               boolean focusChanged = false;
               if (event.keyCode == 16777218) {
                  focusChanged = this.model.selectRelative(1, command, shift);
                  event.doit = false;
               } else if (event.keyCode == 16777217) {
                  focusChanged = this.model.selectRelative(-1, command, shift);
                  event.doit = false;
               } else if (event.keyCode == 16777222) {
                  focusChanged = this.model.selectRelative(Math.max(1, this.getVisibleRowCount() - 1), command, shift);
                  event.doit = false;
               } else if (event.keyCode == 16777221) {
                  focusChanged = this.model.selectRelative(-Math.max(1, this.getVisibleRowCount() - 1), command, shift);
                  event.doit = false;
               } else if (event.keyCode == 16777223) {
                  focusChanged = this.model.selectFirst(command, shift);
                  event.doit = false;
               } else if (event.keyCode == 16777224) {
                  focusChanged = this.model.selectLast(command, shift);
                  event.doit = false;
               } else if (event.keyCode == 32 && (command || shift)) {
                  focusChanged = this.model.toggleLead(command, shift);
                  event.doit = false;
               }

               // Compares copies taken before and after, and sends an accessibility event only
               // when the selection really changed.
               if (!oldSelection.equals(this.model.copySelected())) {
                  this.tableControl.getAccessible().sendEvent(32782, (Object)null);
               }

               if (focusChanged) {
                  this.scrollToFocused();
               }

            }
         }
      }
   }

   /**
    * The mouse-down and menu-detect slots accept one listener each. Mouse-up listeners are
    * chained, and any other event type is added straight to the control.
    */
   public void addListener(int eventType, Listener listener) {
      if (eventType == 3) {
         Assertions.assertTrue(this.mouseDownListener == null);
         this.mouseDownListener = listener;
      } else if (eventType == 4) {
         this.mouseUpListener = WidgetUtils.chainListeners(this.mouseUpListener, listener);
      } else if (eventType == 35) {
         Assertions.assertTrue(this.menuDetectListener == null);
         this.menuDetectListener = listener;
      } else {
         this.tableControl.addListener(eventType, listener);
      }

   }

   protected boolean isEditable() {
      return !this.readOnly;
   }

   /**
    * Paints the visible rows into the event's GC. The last row includes a partially visible one:
    * height 100, rows of 18, top 10 and 100 items give rows 10 through 15. Editable tables use the
    * palette's alternate and unfocused selection colors.
    */
   protected void paint(Event event) {
      Rectangle clientArea = this.tableControl.getClientArea();
      int width = clientArea.width;
      int height = clientArea.height;
      int startRow = this.topRow;
      int lastRow = Math.min(this.model.size() - 1, startRow + height / this.rowHeight);
      GC gc = event.gc;
      gc.setFont(this.tableControl.getFont());
      if (!Platform2.isWindows()) {
         WidgetUtils.enableAntialias(gc);
      }

      boolean editable = this.isEditable();
      Color selectionForeground = editable ? this.palette.selectionForegroundUnfocused : this.palette.selectionForeground;
      Color selectionBackground = editable ? this.palette.selectionBackgroundAlt : this.palette.selectionBackground;
      ColorScheme colorScheme = new ColorScheme(this.palette.background, this.palette.backgroundLight, selectionBackground, this.palette.foreground, this.palette.foregroundLight, selectionForeground);
      // The clip area is filled first, so space below the last row does not keep stale pixels.
      Rectangle clipping = gc.getClipping();
      gc.setBackground(colorScheme.foreground);
      gc.fillRectangle(clipping);
      long start = Clock.currentMillis();
      this.paintOverlay(startRow, lastRow, this.model.getItems(), width, this.rowHeight, gc, event);

      try {
         long stage1 = Clock.currentMillis();
         Set selected = new HashSet(this.model.copySelected());
         // a cursor placed "at" a row paints that row as selected
         if (this.cursorRow >= 0 && this.cursorState == Placement.at && this.cursorRow < this.model.size()) {
            selected.add(this.model.getItem(this.cursorRow));
         }

         // An empty list or a top row past the end gives startRow > lastRow, and no rows are
         // painted.
         List items = (startRow <= lastRow ? this.model.getItems().subList(startRow, lastRow + 1) : Collections.emptyList());
         this.paintRows(items, selected, width, height, this.rowHeight, this.autoScroll, colorScheme, gc, event);
         if (log.isDebugEnabled()) {
            long stage2 = Clock.currentMillis();
            log.debug("Repaint took " + (stage2 - start) + "ms (preparation " + (stage1 - start) + "ms, painting " + (stage2 - stage1) + "ms)");
         }

         // Before and after markers sit on the row's top or bottom edge. For example, cursorRow
         // 12, topRow 10 and rowHeight 18 put y at 35 for before and 53 for after.
         if (this.cursorRow >= 0 && this.cursorState != null && this.cursorState != Placement.at) {
            int rowDiff = this.cursorRow - this.topRow;
            if (this.cursorState == Placement.before) {
               drawCursorMarker(width, gc, rowDiff * this.rowHeight - 1);
            } else {
               Assertions.assertTrue(this.cursorState == Placement.after);
               drawCursorMarker(width, gc, (rowDiff + 1) * this.rowHeight - 1);
            }
         }

         // The outline is skipped when the lead is above the top row.
         if (this.modifiedKeyPressed && this.readOnly) {
            int index = this.model.indexOf(this.model.getLead());
            if (index >= this.topRow) {
               gc.setLineDash(new int[]{1, 1});
               gc.drawRectangle(0, (index - this.topRow) * this.rowHeight, width - 1, this.rowHeight - 1);
            }
         }

         // The text comes from the supplier at each paint and is translated; an empty message
         // paints nothing.
         if (this.emptyTextSupplier != null && this.getItemCount() == 0) {
            String message = (String)this.emptyTextSupplier.get();
            if (message.length() > 0) {
               this.paintEmptyText(message, clientArea, colorScheme, gc);
            }
         }
      } finally {
         this.afterPaint();
      }

   }

   /**
    * Clears the items, selection, lead, anchor and top row in one update, so listeners see a
    * single change.
    */
   public void clearItems() {
      this.runUpdate(() -> {
         this.model.setItems(List.of());
         this.model.setSelected(Set.of());
         this.model.setLeadAndAnchor(null, null);
         this.topRow = 0;
      });
   }

   private void paintEmptyText(String text, Rectangle clientArea, ColorScheme colorScheme, GC gc) {
      gc.setForeground(colorScheme.focusBorder);
      WidgetUtils.drawCenteredText(Localization.translateRequired(text, ComponentKind.hint, this.tableControl), clientArea, gc);
   }

   /**
    * Does nothing during an update, because the outermost update repaints at its end. With double
    * buffering, the cached image is reused until the captured state differs or the recorded client
    * size no longer matches the image.
    */
   final void paintControl(Event event) {
      if (this.updateDepth <= 0) {
         if (!this.doubleBuffered) {
            this.paint(event);
         } else {
            if (this.paintWidth > 0 && this.paintHeight > 0) {
               // repaint the offscreen buffer only when the view state or size has changed
               ViewState currentState = this.captureState();
               if (this.lastPaintState == null || this.offscreenImage == null || !ViewState.isEquivalent(this.lastPaintState, currentState) || this.offscreenImage.getBounds().width != this.paintWidth || this.offscreenImage.getBounds().height != this.paintHeight) {
                  if (this.offscreenImage != null) {
                     this.offscreenImage.dispose();
                  }

                  this.offscreenImage = new Image(event.display, this.paintWidth, this.paintHeight);
                  GC origGc = event.gc;
                  // paint draws through event.gc, so the event is pointed at the image's GC and
                  // restored afterwards, even if painting throws.
                  event.gc = new GC(this.offscreenImage);

                  try {
                     this.paint(event);
                  } finally {
                     event.gc.dispose();
                     event.gc = origGc;
                  }

                  this.lastPaintState = currentState;
               }

               // Nothing is drawn before the first nonzero resize, since paintWidth and
               // paintHeight are then 0.
               event.gc.drawImage(this.offscreenImage, 0, 0);
            }
         }
      }
   }

   /**
    * Dispatches the table control's events: painting, keys, traversal, resizing, focus changes
    * (which repaint the lead outline), mouse buttons, the context menu and disposal, which frees
    * the offscreen image.
    */
   private void handleTableEvent(Event event) {
      switch (event.type) {
         case SWT.Paint -> this.paintControl(event);
         case SWT.KeyDown -> this.onKeyPressed(event);
         case SWT.Traverse -> this.onTraverse(event);
         case SWT.Resize -> this.updateClientSize();
         case SWT.FocusIn, SWT.FocusOut -> this.redrawTable();
         // mouse selections run as one update, which notifies the listeners at its end
         case SWT.MouseDown -> this.runUpdate(() -> this.onMouseDown(event));
         case SWT.MouseUp -> this.runUpdate(() -> this.onMouseUp(event));
         case SWT.MenuDetect -> this.onMenuDetect(event);
         case SWT.Dispose -> {
            if (this.offscreenImage != null) {
               this.offscreenImage.dispose();
               this.offscreenImage = null;
            }
         }
         default -> {
         }
      }
   }

   /**
    * Allows the listed traversal details and leaves the others as the event came.
    */
   final void onTraverse(Event ev) {
      switch(ev.detail) {
      case 2:
      case 4:
      case 8:
      case 16:
      case 256:
      case 512:
         ev.doit = true;
      default:
      }
   }

   /**
    * Must run inside an update, which handleTableEvent ensures. A mouse-down listener that clears
    * doit cancels the default handling. A left press starts a capture and a range selection, and a
    * right press selects the clicked index.
    */
   final void onMouseDown(Event event) {
      Assertions.assertTrue(this.updateDepth >= 1);
      log.debug("mouse down " + event.button + ", " + Integer.toHexString(event.stateMask & SWT.MODIFIER_MASK));
      if (this.mouseDownListener != null) {
         this.mouseDownListener.handleEvent(event);
         if (!event.doit) {
            return;
         }
      }

      int clickedRow = this.getRowIndexAtY(event.y);
      if (clickedRow >= 0) {
         WidgetUtils.focusOnEvent(event);
         if ((event.stateMask & (SWT.MOD3 | SWT.MOD4)) == 0) {
            boolean shift = (event.stateMask & 131072) != 0;
            boolean command = (event.stateMask & commandMask) != 0;
            if (event.button == 1) {
               this.pressed = true;
               this.tableControl.setCapture(true);
               if (this.model.selectRange(clickedRow, command, shift)) {
                  this.scrollToFocused();
               }
            } else if (event.button == 3) {
               if (this.model.selectIndex(clickedRow, shift, command)) {
                  this.scrollToFocused();
               }

               // On Windows the selection handler hears about a right click at press time; on
               // other platforms onMouseUp does it at release.
               if (Platform2.isWindows()) {
                  this.notifySelectionHandler(new Point(event.x, event.y));
               }
            }

            // A double click clears pressed, so the following release does not run selectRowAt.
            if (event.count > 1 && this.doubleClickListener != null) {
               this.pressed = false;
               this.doubleClickListener.handleEvent(event);
            }

         }
      }
   }

   /**
    * A left release always drops the capture. If no press started on a row here, the release is
    * ignored entirely, including the mouse-up listeners.
    */
   final void onMouseUp(Event event) {
      log.debug("mouse up " + event.button + ", " + Integer.toHexString(event.stateMask & SWT.MODIFIER_MASK) + ", " + this.pressed);
      if (event.button == 1) {
         this.tableControl.setCapture(false);
         if (!this.pressed) {
            return;
         }

         this.pressed = false;
      }

      if (event.button == 3 && !Platform2.isWindows()) {
         this.notifySelectionHandler(new Point(event.x, event.y));
      }

      if (this.mouseUpListener != null) {
         this.mouseUpListener.handleEvent(event);
      }

      // Selection to the released row runs after the mouse-up listeners and only if none of them
      // cleared doit.
      if (event.button == 1 && event.doit) {
         this.selectRowAt(event);
      }

   }

   /**
    * Recomputes the row from the release position, which may differ from the press row after a
    * drag, and ignores releases outside the items.
    */
   private void selectRowAt(Event event) {
      int clickedRow = event.y / this.rowHeight + this.topRow;
      if (clickedRow >= 0 && clickedRow < this.model.size()) {
         if ((event.stateMask & (SWT.MOD3 | SWT.MOD4)) == 0) {
            boolean shift = (event.stateMask & 131072) != 0;
            boolean command = (event.stateMask & commandMask) != 0;
            if (this.model.selectTo(clickedRow, command, shift)) {
               this.scrollToFocused();
            }

         }
      }
   }

   /**
    * Off Windows, when detail is 0, the clicked row is selected and the handler notified inside an
    * update. It asserts that no update is running, since it starts its own. The event's point is
    * converted to control coordinates.
    */
   final void onMenuDetect(Event event) {
      WidgetUtils.focusOnEvent(event);
      if (!Platform2.isWindows() && event.detail == 0) {
         Point menuPos = this.tableControl.toControl(new Point(event.x, event.y));
         int clickedRow = menuPos.y / this.rowHeight + this.topRow;
         Assertions.assertTrue(this.updateDepth == 0);
         this.runUpdate(() -> {
            this.notifySelectionHandler(menuPos);
            if (this.model.selectIndex(clickedRow, false, false)) {
               this.scrollToFocused();
            }

         });
      }

      // A menu-detect listener that clears doit stops the context menu from opening.
      if (this.menuDetectListener != null) {
         this.menuDetectListener.handleEvent(event);
         if (!event.doit) {
            return;
         }
      }

      if (this.contextMenu != null) {
         Point menuPos = new Point(event.x, event.y);
         // menu opened by keyboard: place it near the focused row
         if (event.detail == 1) {
            Object focused = this.model.firstSelected();
            Rectangle clientArea = this.tableControl.getClientArea();
            menuPos.x = clientArea.x + clientArea.width / 2;
            if (focused != null) {
               // Falls back to the top of the client area when the computed point lies outside it.
               menuPos.y = this.model.indexOf(focused) * this.rowHeight;
               if (!clientArea.contains(menuPos)) {
                  menuPos.y = clientArea.y;
               }
            } else {
               menuPos.y = clientArea.y;
            }
         } else {
            menuPos = this.tableControl.toControl(menuPos);
         }

         // The close callback notifies the handler with a null position, which does not set
         // pendingNotify.
         PopupMenus.showMenuAtDisplayPoint(this.contextMenu, menuPos, this.tableControl, () -> {
            this.notifySelectionHandler((Point)null);
         });
      }

   }

   /**
    * Finds the item at the menu position, or passes null for no position or for a point below the
    * rows.
    */
   private void notifySelectionHandler(@Nullable Point menuPos) {
      if (this.selectionHandler != null) {
         int selectedRow = menuPos != null ? this.getRowIndexAtY(menuPos.y) : -1;
         Object data = selectedRow >= 0 ? this.model.getItem(selectedRow) : null;
         this.selectionHandler.showMenu(data, menuPos);
         if (menuPos != null) {
            this.pendingNotify = true;
         }

      }
   }

   /**
    * Syncs the slider with topRow and returns true only when its visibility flipped. In pixel mode
    * a sub-row remainder is kept. For example, unit 18, topRow 5 and selection 40 round to row 2,
    * so selection becomes 90 + 40 % 18 = 94.
    */
   private boolean updateScrollBarState() {
      if (this.updatingScroll) {
         return false;
      } else {
         this.updatingScroll = true;

         boolean changed;
         try {
            int visibleRowCount = this.getVisibleRowCount();
            int selection = this.scrollBar.getSelection();
            if (Math.round((double)selection / (double)this.scrollUnit) != this.topRow) {
               selection = this.topRow * this.scrollUnit + selection % this.scrollUnit;
            }

            int itemCount = this.model.size();
            int visibleWindow = visibleRowCount * this.scrollUnit;
            // The maximum is itemCount × unit, and the thumb and page increment are one screen of
            // whole rows, so the slider cannot scroll past the last full page.
            this.scrollBar.setValues(selection, 0, itemCount * this.scrollUnit, visibleWindow, this.scrollUnit, visibleWindow);
            boolean newVisible = itemCount > visibleRowCount;
            changed = this.scrollBar.getVisible() != newVisible;
            if (changed) {
               this.scrollBar.setVisible(newVisible);
               this.container.requestLayout();
            }
         } catch (Throwable t) {
            // The guard is reset on failure too, or later calls would always return false.
            this.updatingScroll = false;
            throw t;
         }

         this.updatingScroll = false;
         return changed;
      }
   }

   /**
    * Moves topRow minimally so the lead is visible, using the height from the last resize. For
    * example, topRow 10, height 180 and rows of 18 give last visible row 19: lead 25 sets topRow
    * to 16, and lead 5 sets it to 5.
    */
   private void scrollToFocused() {
      if (this.model.getLead() != null) {
         int leadRow = this.model.indexOf(this.model.getLead());
         int firstVisibleRow = this.topRow;
         int lastVisibleRow = firstVisibleRow + this.paintHeight / this.rowHeight - 1;
         if (leadRow <= firstVisibleRow) {
            this.topRow = leadRow;
         } else if (leadRow >= lastVisibleRow) {
            this.topRow = Math.max(0, leadRow - (lastVisibleRow - firstVisibleRow));
         }
      }

   }

   /**
    * Any real cursor change clears pressed, so a later left release does not select.
    */
   private void setCursorState(int row, @Nullable Placement position) {
      if (position != this.cursorState || row != this.cursorRow) {
         this.cursorRow = row;
         this.cursorState = position;
         this.pressed = false;
      }
   }

   private boolean runUpdate(Runnable runnable) {
      return this.runUpdateWith(runnable, new DefaultUpdater());
   }

   // Runs a model change; listeners and repainting are handled once the outermost update finishes.
   private boolean runUpdateWith(Runnable runnable, Updatable updatable) {
      // The state is captured after incrementing, so a nested call's snapshot reflects the outer
      // update's changes so far.
      ++this.updateDepth;
      ViewState oldState = this.captureState();
      boolean immediate;
      try {
         // Asked before the change runs; its answer decides whether the final repaint redraws at
         // once or only invalidates the cache.
         immediate = updatable.updateNow(this.tableControl);
         runnable.run();
         // A runnable may dispose the table; then no listeners run and nothing repaints.
         if (this.isDisposed()) {
            return false;
         }
      } finally {
         --this.updateDepth;
      }

      Assertions.assertTrue(this.updateDepth >= 0);
      if (this.updateDepth > 0) {
         return false;
      } else {
         if (this.alwaysRefresh) {
            this.model.keepOnlyFirst();
         }

         // Row count and top row are compared with fields of the captured old state. A changed row
         // count also counts as a top-row change.
         boolean modelListChanged = this.model.rowCount() != oldState.level;
         boolean topChanged = modelListChanged || this.topRow != oldState.visibleCount;
         boolean selectionChanged = !Objects.equals(this.model.getSelectedView(), oldState.selectedItems);
         ViewState newState = this.captureState();
         boolean sizeChanged = !ViewState.isEquivalent(oldState, newState);
         // The non-short-circuit or makes the scroll bar sync on every outermost update, even when
         // the state already differs.
         boolean hasChanged = sizeChanged | this.updateScrollBarState();
         Iterator iterator;
         if (selectionChanged || this.pendingNotify) {
            iterator = this.modelListeners.iterator();

            while(iterator.hasNext()) {
               ChangeObserver listener = (ChangeObserver)iterator.next();
               listener.notifyChanged();
            }

            this.pendingNotify = false;
         }

         // Listeners receive the top row and the top row plus the whole rows that fit in the
         // control.
         if (topChanged) {
            iterator = this.visibleRangeListeners.iterator();

            while(iterator.hasNext()) {
               VisibleRangeListener rangeListener = (VisibleRangeListener)iterator.next();
               rangeListener.notifyVisibleRangeChanged(this.topRow, this.topRow + this.tableControl.getSize().y / this.rowHeight);
            }
         }

         if (modelListChanged) {
            iterator = this.changeListeners.iterator();

            while(iterator.hasNext()) {
               ModelChangeListener listener2 = (ModelChangeListener)iterator.next();
               listener2.notifyChanged();
            }
         }

         // Returns true only when the outermost update repainted; nested and unchanged updates
         // return false.
         if (!hasChanged) {
            return false;
         } else {
            this.repaint(immediate);
            return true;
         }
      }
   }

   /**
    * Gathers every value that affects painting, so equal states let paintControl reuse its image
    * and let runUpdateWith skip repainting.
    */
   @NotNull
   private ViewState captureState() {
      return new ViewState(this.model.rowCount(), this.model.getSelectedView(), this.topRow, this.model.getLead(), this.model.getAnchor(), this.cursorRow, this.cursorState, this.readOnly, this.modifiedKeyPressed);
   }

   private void repaintNow() {
      this.repaint(true);
   }

   /**
    * Always invalidates the cached image. Only an immediate repaint asks the control to redraw,
    * and with double buffering and no deferred layout it also paints synchronously.
    */
   private void repaint(boolean immediateUpdate) {
      if (log.isTraceEnabled()) {
         log.trace("repaint triggered", new Exception());
      }

      this.lastPaintState = null;
      if (immediateUpdate) {
         this.tableControl.redraw();
         if (this.doubleBuffered && !this.container.isLayoutDeferred()) {
            this.tableControl.update();
         }
      }

   }

   /**
    * Called at construction and on resize. It clamps the top row, then records the client size
    * used for the offscreen image and visible-row math.
    */
   final void updateClientSize() {
      this.clampTopRow();
      Rectangle clientArea = this.tableControl.getClientArea();
      this.paintWidth = clientArea.width;
      this.paintHeight = clientArea.height;
   }

   /**
    * Keeps the last page full. For example, 50 items, 10 visible rows and topRow 45 give 40; fewer
    * items than rows give 0.
    */
   private void clampTopRow() {
      this.setTopRow(Math.max(0, Math.min(this.topRow, this.model.size() - this.getVisibleRowCount())));
   }

   /**
    * Draws a horizontal line across the width at y, with a small filled wedge pointing inward from
    * each edge, in the current foreground color.
    */
   private static void drawCursorMarker(int width, GC gc, int y) {
      gc.setBackground(gc.getForeground());
      int height = 3;
      gc.fillPolygon(new int[]{-1, y - 4, 4, y, 4, y + 2, -1, y + 4 + 2});
      gc.fillPolygon(new int[]{width, y - 4, width - 4, y, width - 4, y + 2, width, y + 4 + 2});
      gc.drawRectangle(0, y, width, 1);
   }

   static {
      // Fixed once per class load, since the command modifier depends only on the platform.
      commandMask = Platform2.isMacOs() ? 4194304 : 262144;
   }
}
