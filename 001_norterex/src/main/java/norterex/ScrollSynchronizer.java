/*
 * Keeps several panes and a shared ScrollView aligned on a common vertical axis. rebuildBlocks
 * turns tuples of keys, one per pane, into consecutive SyncBlocks. Each block holds every pane's
 * pixel range plus a shared range as tall as the tallest of them, and every key maps to its block.
 * When a pane scrolls, onPaneScrolled moves the scroll bar by interpolating the pane's center
 * within its block, then syncOtherPanes maps the scroll bar center back into the other panes.
 * halfHeight is set only by applyScroll, so refresh or syncCurrent must run before syncing.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static norterex.Assert.assertTrue;

/**
 * Synchronizes the scroll positions of several panes with a common scroll bar.
 */
public final class ScrollSynchronizer {

  private final static Logger2 log = Log.getLogger("sc.styledText.virtualBlockManager");
  private final List<SyncBlock> blocks;
  private final Map<Object, SyncBlock> blocksByKey;
  private final List<ScrollSyncPane> panes;

  private final ScrollView scroller;
  /**
   * End of the last block on the shared axis; -1 when no tuples were given, and 0 when
   * rebuildBlocks returns early.
   */
  private int totalHeight;
  /**
   * Half the active pane's viewport height, added to a scroll position to get the scroll bar's
   * center.
   */
  private int halfHeight;

  /**
   * Maps y linearly from [lowerY, upperY] onto [lowerYPrime, upperYPrime], and a collapsed source
   * range returns the target midpoint. Example: y 15 from 10 to 20 onto 100 to 200 gives a slope
   * of 10 and an offset of 0, so 150.
   */
  static int
  interpolate(int y, int lowerY, int upperY, int lowerYPrime, int upperYPrime) {
    // Avoid division by zero below
    if (lowerY == upperY) {
      return (lowerYPrime + upperYPrime) / 2;
    }

    int y_clamp = RangeUtils.clamp(lowerY, y, upperY);
    float slope = ((float) (upperYPrime - lowerYPrime)) / (upperY - lowerY);
    return Math.round(slope * y_clamp + (lowerYPrime - slope * lowerY));
  }

  public ScrollSynchronizer(ScrollView persistentScrollBar, @NotNull List<ScrollSyncPane> panes) {
    this.blocks = new ArrayList<>();
    this.blocksByKey = new HashMap<>();
    // Panes are indexed like the keys in each tuple and like SyncBlock.lines; activePane falls
    // back to the first pane, hence the non-empty requirement.
    assertTrue(!panes.isEmpty());
    this.panes = panes;
    this.scroller = persistentScrollBar;
  }

  public void refresh(boolean animate, Iterator<Object[]> keysIter) {
    rebuildBlocks(keysIter);
    applyScroll(animate);
  }

  public void syncAll() {
    syncOtherPanes(null);
  }

  public void onPaneScrolled(@NotNull ScrollSyncPane sourcePane) {
    int srcIndex = panes.indexOf(sourcePane);
    assertTrue(srcIndex >= 0);
    if (!scroller.isVisible() || !sourcePane.isReady()) {
      return;
    }

    Object topKey = getTopKey(sourcePane);
    if (topKey == null) {
      return;
    }
    
    SyncBlock block = blocksByKey.get(topKey);
    if (block == null) {
      return;
    }
    IntRange sourceRange = block.lines.get(srcIndex);
    IntRange canonical = block.range;
    int height = sourcePane.getViewportHeight();
    int half = height / 2;

    int paneScrollY = sourcePane.getScrollOffset();
    int paneYCenter = paneScrollY + half;

    // lUp and lDown tell whether the pane can still scroll up or down from its current offset.
    boolean lUp = paneScrollY > 0, lDown = paneScrollY < sourcePane.getMaxScrollOffset();

    int scrollBarY = scroller.getScrollPosition() + halfHeight;
    // The pane has no lines in this block, so the scroll bar center is bounded by the block's
    // shared range. The bound is relaxed to halfHeight when the pane is at its top and to no limit
    // when it is at its bottom.
    if (sourceRange.start == sourceRange.end) {
      int cY_clamp = RangeUtils.clamp(lUp ? canonical.start : halfHeight, scrollBarY, lDown ? canonical.end : Integer.MAX_VALUE);
      if (scrollBarY != cY_clamp) {
        scroller.setScrollPosition(cY_clamp - halfHeight);
      }
    } else {
      int scrollBarTargetY = scrollBarY;
      // A pane at neither end maps its center into the shared range. At its bottom the clamp uses
      // the current center as a bound, and at its top the interpolated value is the bound. A pane
      // that can scroll neither way leaves the scroll bar alone.
      if (lUp) {
        scrollBarTargetY = interpolateBlock(paneYCenter, sourceRange, canonical);
        if (!lDown) {
          scrollBarTargetY = RangeUtils.clamp(scrollBarTargetY, scrollBarY, Integer.MAX_VALUE);
        }
      } else if (lDown) {
        scrollBarTargetY = RangeUtils.clamp(0, scrollBarY, interpolateBlock(paneYCenter, sourceRange, canonical));
      }
      if (scrollBarY != scrollBarTargetY) {
        scroller.setScrollPosition(scrollBarTargetY - halfHeight);
      }
    }

    // The other panes then follow the scroll bar; the source pane is skipped so its own offset is
    // not overwritten.
    syncOtherPanes(sourcePane);
  }

  public void syncCurrent() {
    applyScroll(false);
  }

  private void rebuildBlocks(Iterator<Object[]> commonIter) {
    // Blocks are cleared first, so an early return below leaves no blocks, or only those built
    // before a key without a start or end line.
    blocks.clear();
    blocksByKey.clear();
    
    totalHeight = 0;
    
    for (var pane : panes) {
      if (!pane.isReady()) {
        return;
      }
    }
    
    // Last pixel row used per pane, starting at -1 so each pane's first range starts at 0.
    int[] realTos = new int[panes.size()];
    Arrays.fill(realTos, -1);
    
    int base = -1;
    
    while (commonIter.hasNext()) {
      Object[] rangesToCompare = commonIter.next();
      List<IntRange> realRanges = new ArrayList<>();
      
      int height = 0;
      
      for (int i = 0; i < rangesToCompare.length; ++i) {
        ScrollSyncPane pane = panes.get(i);
        Object key = rangesToCompare[i];
        
        // These hold the key's start and end line; a start below the end means the key covers
        // lines.
        Integer to = pane.getStartLine(key);
        Integer from = pane.getEndLine(key);
        if (to == null || from == null) {
          return;
        }
        int rFrom = realTos[i] + 1, rTo;
        
        if (to < from) {
          int lineIndex = from - 1;
          // last line + trail - 1
          rTo = pane.getLineTop(lineIndex, false) + pane.getLineSpan(lineIndex,  true) - 1;
          if (rTo < rFrom) { // bug
            log.error("to < from");
            log.error("to=" + rTo);
            log.error("from=" + rFrom);
            log.error("realTos=" + Arrays.toString(realTos) + "\n");
            log.error("realRanges=" + realRanges);
            log.error("i=" + i);
            rTo = rFrom;
          }
        } else {
          // A key without lines takes no pixels: realTos stays put and the stored range collapses
          // to rFrom.
          rTo = rFrom - 1; // end is begin-1
        }
        
        realTos[i] = rTo;
        realRanges.add(new IntRange(rFrom, Math.max(rFrom, rTo)));
        
        int diff = rTo - rFrom;
        // Example: pane 0 spans 0 to 39 and pane 1 has no lines, so height is 39, the block covers
        // 0 to 39 and the next block begins at 40.
        height = Math.max(height, diff);
      }
      
      int begin = base + 1;
      int end = begin + height;
      
      SyncBlock block = new SyncBlock(begin, end, realRanges);
      
      blocks.add(block);
      for (Object key : rangesToCompare) {
          blocksByKey.put(key, block);
      }
      base = end;
    }
    totalHeight = base;
  }

  private void applyScroll(boolean animate) {
    if (!scroller.isVisible()) {
      return;
    }
    ScrollSyncPane activePane = activePane();
    int viewportHeight = activePane.getViewportHeight();
    halfHeight = viewportHeight / 2;
    int totalHeight = this.totalHeight;

    // When the content and viewport heights differ by less than 3 pixels, the content height is
    // used as the display height.
    int displayHeight = Math.abs(totalHeight - viewportHeight) < 3 ? totalHeight : viewportHeight;
    scroller.setLayout(animate, activePane.getLineHeight(), viewportHeight, displayHeight, totalHeight);
  }

  @Nullable
  private SyncBlock findBlock(int h) {
    for (SyncBlock block : blocks) {
      if (block.range.contains(h)) {
        return block;
      }
    }
    return null;
  }

  /**
   * Scrolls all panes except {@code source} to the position interpolated from the scroll bar.
   */
  private void syncOtherPanes(@Nullable ScrollSyncPane source) {
    if (!scroller.isVisible()) {
      return;
    }
    int scrollBarY = scroller.getScrollPosition() + halfHeight;
    SyncBlock block = findBlock(scrollBarY);
    if (block == null) {
      return;
    }

    IntRange managerRange = block.range;
    for (int i = 0; i < panes.size(); i++) {
      ScrollSyncPane pane = panes.get(i);
      if (pane == source) {
        continue;
      }
      IntRange targetRange = block.lines.get(i);
      // The scroll bar center is mapped into the pane's range, and half the pane's viewport is
      // subtracted to get the pane's top.
      int paneTop = interpolateBlock(scrollBarY, managerRange, targetRange) - (pane.getViewportHeight() / 2);
      int paneRealBottom = pane.getMaxScrollOffset();
      // Within 2 pixels of the bottom, the pane is snapped to its maximum offset.
      if (paneTop >= paneRealBottom - 2) {
        paneTop = paneRealBottom;
      }

      pane.setScrollOffset(paneTop);
    }
  }

  /**
   * Returns the first active pane, or the first pane when none is active.
   */
  @NotNull
  private ScrollSyncPane activePane() {
    for (ScrollSyncPane pane : panes) {
      if (pane.isActive()) {
        return pane;
      }
    }
    return panes.getFirst();
  }

  private static int
  interpolateBlock(int y, @NotNull IntRange relSource, @NotNull IntRange startY) {
    return interpolate(y, relSource.start, relSource.end, startY.start, startY.end);
  }

  /**
   * Returns the key of the line at half the viewport height. It returns that key's parent instead
   * only when the parent exists, the line just above is a different line, and that line's key
   * differs.
   */
  @Nullable
  private static Object getTopKey(ScrollSyncPane pane) {
    int viewportHeight2 = pane.getViewportHeight() / 2;

    Integer linePos = pane.findLineAt(viewportHeight2);
    if (linePos == null) {
      return null;
    }
    Object lowerKey = pane.getKeyAt(linePos);
    if (viewportHeight2 == 0) {
      return  lowerKey;
    }
    Object parentKey = pane.getParentKey(lowerKey);
    if (parentKey == null) {
      return lowerKey;
    }
    Integer linePosUpper = pane.findLineAt(viewportHeight2 - 1);
    if (linePosUpper == null) {
      return lowerKey;
    }
    if (linePosUpper.intValue() == linePos.intValue()) {
      return lowerKey;
    }
    Object upperKey = pane.getKeyAt(linePosUpper);
    if (upperKey == lowerKey) {
      // still same key at bottom and top
      return lowerKey;
    }
    return parentKey;
  }
}
