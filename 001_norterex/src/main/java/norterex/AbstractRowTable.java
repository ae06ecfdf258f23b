/*
 * Draws a column beside a line-based text view, one row per visible line, with a short commit id,
 * marker letters, an author and a date for each detached row, plus optional line numbers.
 * updateLayout measures each column from the data given to setData and adds the widths into
 * totalWidth. onPaint lays the columns out left to right with those widths and, while drawing each
 * row, records clickable x ranges in cellHitRegions. Mouse handlers map the pointer's y to a row
 * through the LineTextEditor and maintain selectedItems and pendingItems. Their union paints with
 * the selection color and fires the change notifier; releases over a recorded range go to the
 * hyperlink listeners.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractRowTable extends ListCanvas {
   /**
    * Background for highlighted rows, resolved once from the parent during construction.
    */
   private final Color selectionColor;
   /**
    * Supplies row order, line pixels, the visible range and the font; every row index in this
    * class is a line index of this editor.
    */
   private final LineTextEditor rowModel;
   private final List hyperlinkListeners = new ArrayList();
   /**
    * Clickable x ranges keyed by line index. onPaint rebuilds a row's entries each time it draws
    * that row, and updateLayout drops them all because column widths may have moved.
    */
   private final MultiMap cellHitRegions;
   /**
    * Rows chosen by clicks, kept apart from pendingItems so that a drag range can later be merged
    * in.
    */
   private final Set selectedItems;
   /**
    * Rows in the range dragged from anchorItem to the pointer; they are merged into selectedItems
    * when the button is released.
    */
   private final Set pendingItems;
   /**
    * Union of selectedItems and pendingItems; onPaint fills these rows with selectionColor, and
    * getHighlightedItems exposes them.
    */
   private final Set highlightedItems;
   private final ChangeNotifier changeNotifier;
   /**
    * TreeItemState entries that updateLayout measures for the marker column; setData replaces the
    * list without remeasuring.
    */
   private List rows;
   private BlameData columnLabels;
   /**
    * Three states: null hides the line-number column, true draws it at the left edge, and false
    * draws it after the date column. Either non-null value reserves its width in updateLayout.
    */
   @Nullable
   private Boolean showLineNumbers;
   private int totalWidth;
   private int lineNumberWidth;
   private int maxLabelWidth;
   /**
    * Widest marker group over detached rows plus 10 pixels of padding, or 0 when no row shows a
    * marker.
    */
   private int markerWidth;
   private int maxFirstColumnWidth;
   private int maxSecondColumnWidth;
   /**
    * Row item last pressed; a drag range runs from this row to the row under the pointer.
    */
   private Object anchorItem;

   protected abstract ColorPalette getRenderer();

   protected abstract TreeItemState getRowInfo(Object item);

   protected AbstractRowTable(@NotNull Composite parent, @NotNull final LineTextEditor rowModel) {
      super(parent);
      this.cellHitRegions = MultiMap.newSetMultimap();
      this.selectedItems = new HashSet();
      this.pendingItems = new HashSet();
      this.highlightedItems = new HashSet();
      this.changeNotifier = new ChangeNotifier();
      this.rowModel = rowModel;
      this.rows = new ArrayList();
      this.columnLabels = BlameData.empty();
      // Each wheel notch scrolls the editor by one line, with the sign of event.count flipped.
      WidgetUtils.addMouseWheelListener(this, (Listener) (event) -> {
         rowModel.scrollByLines(-event.count);
      });
      this.selectionColor = ColorValue.resolve(DeepGitColors.blameCommitSelectedBackground, parent);
      final CursorRequest cursorRequest = CursorManager.cursorFor(21, this);
      // Handles a button-1 event while no button bit is held. A press on a hit region is left to
      // the release handler; otherwise the row under y becomes the anchor and the new selection,
      // and the pending range is cleared.
      this.addListener(3, (event) -> {
         if (event.button == 1 && (event.stateMask & SWT.BUTTON_MASK) == 0) {
            Object hyperlinkListener = this.getItemAt(new Point(event.x, event.y));
            if (hyperlinkListener != null) {
               return;
            } else {
               Object listener = getItemAtRow(rowModel, event.y);
               if (listener == null) {
                  return;
               } else {
                  Set expandedItems = new HashSet();
                  // With modifier bit 262144 held, the row is toggled within a copy of the
                  // selection: for {A,B}, pressing B gives {A} and pressing C gives {A,B,C}.
                  // Without that bit the selection becomes just this row.
                  if ((event.stateMask & 262144) == 262144) {
                     expandedItems.addAll(this.selectedItems);
                     if (expandedItems.contains(listener)) {
                        expandedItems.remove(listener);
                     } else {
                        expandedItems.add(listener);
                     }
                  } else {
                     expandedItems.add(listener);
                  }

                  this.anchorItem = listener;
                  this.updateSelection(expandedItems, Collections.emptySet());
               }
            }
         }
      });
      // With no button held, this handler only switches the cursor request on or off according to
      // whether a hit region is under the pointer. With exactly button bit 524288 held, it
      // rebuilds the pending range.
      this.addListener(5, (event) -> {
         if ((event.stateMask & SWT.BUTTON_MASK) == 0) {
            cursorRequest.setActive(this.getItemAt(new Point(event.x, event.y)) != null);
         } else if ((event.stateMask & SWT.BUTTON_MASK) == 524288) {
            Object hyperlinkListener = getItemAtRow(rowModel, event.y);
            if (hyperlinkListener == null) {
               return;
            }

            // collect the rows between the anchor row and the row under the mouse
            Set listener = new HashSet();
            boolean inRange = false;

            // Walks the rows in order, opening the range at whichever of the anchor or hovered row
            // comes first and closing it at the other. With rows A,B,C,D, anchor B and the pointer
            // on D: B opens, C is added, D closes, giving {B,C,D}. When anchor and pointer are the
            // same row, that row opens and closes the range at once.
            for(int expandedItems = 0; expandedItems < rowModel.getRowCount(); ++expandedItems) {
               Object begin = rowModel.getRow(expandedItems);
               boolean isAnchor = begin == this.anchorItem || begin == hyperlinkListener;
               boolean isBegin = isAnchor && !inRange;
               boolean isEnd = isAnchor && (inRange || this.anchorItem == hyperlinkListener);
               if (isBegin) {
                  inRange = true;
               }

               if (inRange) {
                  listener.add(begin);
               }

               if (isEnd) {
                  inRange = false;
                  break;
               }
            }

            // A range that is still open means only one end was found, for example when anchorItem
            // is null or not among the rows, so the selection is left unchanged.
            if (inRange) {
               return;
            }

            // A drag changes only the pending set; selectedItems keeps its contents until release.
            this.updateSelection(this.selectedItems, listener);
         }

      });
      // Events of type 7 switch the cursor request off.
      this.addListener(7, (event) -> {
         cursorRequest.setActive(false);
      });
      // If a drag range is pending, it is merged into the selection and cleared. Otherwise a
      // button-1 release with only bit 524288 held, over a hit region, passes that region to every
      // hyperlink listener in registration order.
      this.addListener(4, (event) -> {
         if (this.pendingItems.size() > 0) {
            this.updateSelection(CollectionUtils.union(new Collection[]{this.selectedItems, this.pendingItems}), Collections.emptySet());
         } else if (event.button == 1 && (event.stateMask & SWT.BUTTON_MASK) == 524288) {
            Object hyperlinkListener = this.getItemAt(new Point(event.x, event.y));
            if (hyperlinkListener == null) {
               return;
            }

            Iterator listener = this.hyperlinkListeners.iterator();

            while(listener.hasNext()) {
               HyperlinkListener expandedItems = (HyperlinkListener)listener.next();
               expandedItems.hyperlinkClicked(hyperlinkListener);
            }
         }

      });
   }

   @Override
   public void updateLayout() {
      // Widths are reset first so that each maximum below starts from zero and can shrink when the
      // data shrinks.
      this.lineNumberWidth = 0;
      this.maxLabelWidth = 0;
      this.markerWidth = 0;
      this.maxFirstColumnWidth = 0;
      this.maxSecondColumnWidth = 0;
      // Measures with a GC on the text widget and the editor's font, so the widths match the text
      // onPaint draws; the GC is disposed before the sums are formed.
      GC gc = new GC(this.rowModel.getTextWidget());
      gc.setFont(this.rowModel.getFont());
      // The row count as text is as wide as any line number can need, since the largest number
      // drawn is the row count itself; with 1234 rows, "1234" is measured.
      this.lineNumberWidth = gc.stringExtent(String.valueOf(this.rowModel.getRowCount())).x;
      Iterator iterator = this.columnLabels.getEntries().iterator();

      String string;
      while(iterator.hasNext()) {
         Commit2 commit = (Commit2)iterator.next();
         // Null entries are skipped; onPaint shows "?" for rows that have no revision.
         if (commit != null) {
            string = this.getLabelText(commit);
            this.maxLabelWidth = Math.max(this.maxLabelWidth, gc.stringExtent(string).x);
         }
      }

      iterator = this.columnLabels.getAuthors().iterator();

      while(iterator.hasNext()) {
         string = (String)iterator.next();
         this.maxFirstColumnWidth = Math.max(this.maxFirstColumnWidth, gc.stringExtent(string).x);
      }

      iterator = this.columnLabels.getDates().iterator();

      while(iterator.hasNext()) {
         string = (String)iterator.next();
         this.maxSecondColumnWidth = Math.max(this.maxSecondColumnWidth, gc.stringExtent(string).x);
      }

      iterator = this.rows.iterator();

      while(iterator.hasNext()) {
         TreeItemState rowInfo = (TreeItemState)iterator.next();
         // Only detached rows draw markers, so only they widen the marker column. The pieces are
         // the status symbol, then M and r when present, each joined by a 3-pixel gap: a symbol 7
         // wide plus an M 10 wide gives 20, stored as 30 with padding.
         if (rowInfo.isDetached()) {
            int modified = gc.stringExtent(this.getStatusSymbol(rowInfo)).x;
            if (this.hasMovedMarker(rowInfo)) {
               if (modified > 0) {
                  modified += 3;
               }

               modified += gc.stringExtent("M").x;
            }

            if (this.hasRenamedMarker(rowInfo)) {
               if (modified > 0) {
                  modified += 3;
               }

               modified += gc.stringExtent("r").x;
            }

            if (modified > 0) {
               this.markerWidth = Math.max(this.markerWidth, modified + 10);
            }
         }
      }

      gc.dispose();
      // Adds a 5-pixel margin, the label, author and date columns, fixed spacing of 20 and 5, and
      // the markers. Widths of 50, 80 and 60 with no markers give 220; a line-number width of 24
      // then adds 34, for 254.
      this.totalWidth = 5 + this.maxLabelWidth + this.maxFirstColumnWidth + this.maxSecondColumnWidth + 20 + 5 + this.markerWidth;
      if (this.showLineNumbers != null) {
         this.totalWidth += this.lineNumberWidth + 10;
      }

      // Existing hit regions hold x ranges from the previous widths, so all are dropped and
      // onPaint records them again.
      this.cellHitRegions.clear();
   }

   @Override
   public int getRowHeight() {
      return this.totalWidth;
   }

   @Override
   protected void onPaint(@NotNull Event event) {
      // Nothing is drawn while the row list is empty; otherwise only the editor's visible lines
      // are visited.
      if (!this.rows.isEmpty()) {
         ColorPalette byteBuffer = this.getRenderer();
         boolean start = this.columnLabels.hasAuthors();
         boolean end = this.columnLabels.hasDates();
         event.gc.setFont(this.rowModel.getFont());
         int i = this.rowModel.getFirstVisibleLine();
         int row = this.rowModel.getLastVisibleLine();

         for(int rowIndex = i; rowIndex <= row; ++rowIndex) {
            Object item = this.rowModel.getRow(rowIndex);
            if (item != null) {
               // A line whose item has no row info is skipped entirely, background included.
               TreeItemState hyperlinkListener = this.getRowInfo(item);
               if (hyperlinkListener != null) {
                  Color isAnchor = event.gc.getBackground();
                  int isBegin = 5;
                  int isEnd = this.rowModel.getLinePixel(rowIndex);
                  boolean width = hyperlinkListener.isDetached();
                  // Merge rows use the palette's head color and all other rows its line color; a
                  // highlighted item overrides both.
                  Color gc = hyperlinkListener.isMerge() ? byteBuffer.getHeadColor() : byteBuffer.getLineColor();
                  if (this.highlightedItems.contains(item)) {
                     gc = this.selectionColor;
                  }

                  event.gc.setBackground(gc);
                  // The band covers the full column width and the height measureLine reports for
                  // that line.
                  event.gc.fillRectangle(0, isEnd, this.totalWidth, this.rowModel.measureLine(rowIndex, true));

                  try {
                     GC textGc = event.gc;
                     String text;
                     int textExtent;
                     // Numbers at the left edge are right-aligned inside lineNumberWidth; the
                     // column start then moves past them plus a 10-pixel gap.
                     if (this.showLineNumbers != null && this.showLineNumbers) {
                        text = String.valueOf(rowIndex + 1);
                        textExtent = this.lineNumberWidth - textGc.stringExtent(text).x;
                        textGc.drawString(text, textExtent, isEnd);
                        isBegin += this.lineNumberWidth + 10;
                     }

                     {
                        // hit regions are rebuilt while the row is painted
                        this.cellHitRegions.removeAll(rowIndex);
                        BlameEntry word = hyperlinkListener.getRepository();
                        Commit2 revision = hyperlinkListener.getRevision();
                        // Regions are recorded, and link text coloured, only while at least one
                        // hyperlink listener is registered.
                        boolean y = this.hyperlinkListeners.size() > 0;
                        Color string = textGc.getForeground();

                        int stringWidth;
                        if (width) {
                           try {
                              // The label is the revision's short id, or "?" when there is none,
                              // right-aligned in maxLabelWidth. It becomes a link only when the
                              // entry's originating commit differs from the row's scope.
                              String value = revision != null ? this.getLabelText(revision) : "?";
                              int textWidth = textGc.stringExtent(value).x;
                              if (y && word != null && !Objects.equals(word.getOriginatingCommit(), hyperlinkListener.getScope()) && value.length() > 0) {
                                 textGc.setForeground(textGc.getDevice().getSystemColor(36));
                                 this.cellHitRegions.put(rowIndex, new ReviewContext(hyperlinkListener, Assertions.requireNotNull(word.getOriginatingNode()), Assertions.requireNotNull(word.getOriginatingNodes()), isBegin, isBegin + textWidth));
                              }

                              textGc.drawString(value, isBegin + this.maxLabelWidth - textWidth, isEnd);
                           } finally {
                              textGc.setForeground(string);
                           }
                        }

                        // The marker column starts after the label column plus a 10-pixel gap.
                        stringWidth = isBegin + (this.maxLabelWidth + 10);
                        if (width) {
                           int textWidth = stringWidth;
                           // Markers are drawn left to right from that start, each one moving
                           // textWidth on by its own width plus 3, which matches the measurement
                           // in updateLayout.
                           if (hasMovedMarker(hyperlinkListener)) {
                              try {
                                 int displayScope = textGc.stringExtent("M").x;
                                 if (y && word != null && !Objects.equals(word.getOriginatingCommit(), hyperlinkListener.getScope())) {
                                    textGc.setForeground(textGc.getDevice().getSystemColor(36));
                                    this.cellHitRegions.put(rowIndex, new ReviewContext(hyperlinkListener, word, Assertions.requireNotNull(word.getNodes()), textWidth, stringWidth + displayScope));
                                 }

                                 textGc.drawString("M", stringWidth, isEnd);
                                 textWidth += displayScope + 3;
                              } finally {
                                 textGc.setForeground(string);
                              }
                           }

                           if (hasRenamedMarker(hyperlinkListener)) {
                              try {
                                 int displayScope = textGc.stringExtent("r").x;
                                 textGc.drawString("r", textWidth, isEnd);
                                 textWidth += displayScope + 3;
                              } finally {
                                 textGc.setForeground(string);
                              }
                           }

                           // The status symbol follows the markers and becomes a link when the
                           // entry has primary previous nodes.
                           text = this.getStatusSymbol(hyperlinkListener);
                           if (text.length() > 0) {
                              try {
                                 textExtent = textGc.stringExtent(text).x;
                                 BlameEntry displayScope1 = word != null ? word.getPrimaryPreviousFromNode() : null;
                                 BlameNode template = word != null ? word.getPrimaryPreviousNodes() : null;
                                 if (y && template != null) {
                                    textGc.setForeground(textGc.getDevice().getSystemColor(36));
                                    this.cellHitRegions.put(rowIndex, new ReviewContext(hyperlinkListener, Assertions.requireNotNull(displayScope1), template, textWidth, textWidth + textExtent));
                                 }

                                 textGc.drawString(text, textWidth, isEnd);
                              } finally {
                                 textGc.setForeground(string);
                              }
                           }
                        }

                        // The author column starts after the full marker column width, so authors
                        // line up whatever markers a row carries.
                        stringWidth += this.markerWidth;
                        String columnText;
                        if (start && width) {
                           // A missing revision shows "?", and a null short author name is drawn
                           // as empty text.
                           columnText = revision != null ? this.columnLabels.getShortAuthor(revision.getAuthorName()) : "?";
                           textGc.drawString(columnText == null ? "" : columnText, stringWidth, isEnd);
                        }

                        stringWidth += this.maxFirstColumnWidth + 10;
                        // A null short date is skipped rather than drawn.
                        if (end && width) {
                           columnText = revision != null ? this.columnLabels.getShortDate(revision.getAuthorDate()) : "?";
                           if (columnText != null) {
                              textGc.drawString(columnText, stringWidth, isEnd);
                           }
                        }

                        // isBegin now points past the date column and its gap, which is where
                        // right-side line numbers go.
                        isBegin = stringWidth + this.maxSecondColumnWidth + 10;
                     }

                     // With showLineNumbers false, the number sits right-aligned in a
                     // lineNumberWidth slot after the date column.
                     if (this.showLineNumbers != null && !this.showLineNumbers) {
                        text = String.valueOf(rowIndex + 1);
                        textExtent = textGc.stringExtent(text).x;
                        textGc.drawString(text, isBegin + this.lineNumberWidth - textExtent, isEnd);
                     }
                  } finally {
                     // The GC background is restored for each row even if drawing throws.
                     event.gc.setBackground(isAnchor);
                  }
               }
            }

         }
      }
   }

   /**
    * Repaints so that the labels can be recorded as links on the next paint, now that a listener
    * exists.
    */
   public void addHyperlinkListener(@NotNull HyperlinkListener listener) {
      this.hyperlinkListeners.add(listener);
      this.redraw();
   }

   public void setShowLineNumbers(@Nullable Boolean showLineNumbers) {
      this.showLineNumbers = showLineNumbers;
      this.redraw();
   }

   /**
    * Only stores the data; widths and hit regions stay as they are until updateLayout runs.
    */
   public void setData(@NotNull List rows, @NotNull BlameData columnLabels) {
      this.rows = rows;
      this.columnLabels = columnLabels;
   }

   /**
    * Read-only view of the live set, so later selection changes show through it.
    */
   @NotNull
   Set getHighlightedItems() {
      Set items = Collections.unmodifiableSet(this.highlightedItems);
      return items;
   }

   /**
    * Replaces the selection and clears any pending range; listeners fire only if the highlighted
    * union changes.
    */
   void setSelectedItems(Collection items) {
      this.updateSelection(new HashSet(items), Collections.emptySet());
   }

   void addChangeListener(@NotNull ChangeListener2 listener) {
      this.changeNotifier.addListener(listener);
   }

   /**
    * A row counts as moved when its entry's originating commit and its commit are both known and
    * differ; a missing entry or either null gives false.
    */
   private boolean hasMovedMarker(TreeItemState rowInfo) {
      BlameEntry word = rowInfo.getRepository();
      if (word == null) {
         return false;
      } else {
         RepositoryRef originScopeRef = word.getOriginatingCommit();
         RepositoryRef scopeRef = word.getCommit();
         return originScopeRef != null && scopeRef != null ? !Objects.equals(originScopeRef, scopeRef) : false;
      }
   }

   /**
    * A row counts as renamed when the originating commit's path differs from the path of the row's
    * scope; a missing entry or originating commit gives false.
    */
   private boolean hasRenamedMarker(TreeItemState rowInfo) {
      BlameEntry word = rowInfo.getRepository();
      if (word == null) {
         return false;
      } else {
         RepositoryRef originScopeRef = word.getOriginatingCommit();
         RepositoryRef scopeRef = rowInfo.getScope();
         return originScopeRef != null ? !Objects.equals(originScopeRef.getKey().getPath(), scopeRef.getKey().getPath()) : false;
      }
   }

   private String getLabelText(Commit2 commit) {
      return ObjectIds.toShortString(commit.getId());
   }

   @NotNull
   private String getStatusSymbol(@NotNull TreeItemState rowInfo) {
      return rowInfo.isExpanded() ? "+" : "~";
   }

   /**
    * Returns the region on the line under point.y whose rowIndex is at most point.x and whose
    * columnIndex is greater than point.x. Returns null when the point is on no line or in no
    * region.
    */
   @Nullable
   private Object getItemAt(Point point) {
      Integer index = this.rowModel.getLineIndexAt(point.y);
      if (index == null) {
         return null;
      } else {
         Set regions = this.cellHitRegions.get(index);
         Iterator iterator = regions.iterator();

         ReviewContext region;
         do {
            if (!iterator.hasNext()) {
               return null;
            }

            region = (ReviewContext)iterator.next();
         } while(region.rowIndex > point.x || point.x >= region.columnIndex);

         return region;
      }
   }

   /**
    * Does nothing when both sets already match. Otherwise it stores both, but repaints and
    * notifies only when their union differs from highlightedItems: with selection {A}, going from
    * pending {A} to pending {} changes the stored sets but fires nothing.
    */
   private void updateSelection(Set newSelection, Set newHighlights) {
      if (!newSelection.equals(this.selectedItems) || !newHighlights.equals(this.pendingItems)) {
         CollectionUtils.replaceContents(this.selectedItems, newSelection);
         CollectionUtils.replaceContents(this.pendingItems, newHighlights);
         Set newItems = CollectionUtils.union(new Collection[]{newSelection, newHighlights});
         if (!newItems.equals(this.highlightedItems)) {
            CollectionUtils.replaceContents(this.highlightedItems, newItems);
            this.redraw();
            this.changeNotifier.fireChanged(this);
         }
      }
   }

   /**
    * Maps y to a line index and returns that line's row item, or null when y is on no line.
    */
   @Nullable
   private static Object getItemAtRow(@NotNull LineTextEditor rowModel, int y) {
      Integer index = rowModel.getLineIndexAt(y);
      if (index == null) {
         return null;
      } else {
         int intValue = index;
         return rowModel.getRow(intValue);
      }
   }


}
