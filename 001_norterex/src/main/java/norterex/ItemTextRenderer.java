/*
 * Measures and paints tree and table item text whose content and style ranges come from a
 * TextItemHost. measureItem builds the styled text and leaves one of two drawing states: cached
 * plain text and foreground for drawString, or a shared TextLayout holding text and styles.
 * drawItem draws from whichever state the last measureItem left, so the two must run in that order
 * for the same item, as paintItem does. Link rectangles with string data are kept per item object
 * in a weak map and looked up by getLinkAt.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ItemTextRenderer {
  public static final boolean ignoreColorsIfSelected = new IgnoreColorsSetting().getValueSynchronized();
  /**
   * Boolean.getBoolean is true only when the property exists and equals "true", ignoring case.
   */
  private static final boolean storeLabels = Boolean.getBoolean("com.miratra.test.store_labels");
  /**
   * Weak keys let entries vanish once an item object is no longer referenced; each value is a list
   * of ItemLinkRegion.
   */
  private final WeakHashMap regionsByObject;
  private final TextItemHost host;
  private TextElider ellipsizer;
  private boolean ignoreColors;
  @Nullable
  private String cachedText;
  @Nullable
  private Color cachedForeground;
  /**
   * Created on first use and reused for every item, so each measureItem must reset its styles.
   */
  private TextLayout cachedLayout;

  @NotNull
  public static Rectangle getItemBounds(@NotNull Event event) {
    if (event == null) {
      nullCheckFailed(0);
    }

    Rectangle bounds;
    Object eventItem = event.item;
    if (eventItem instanceof TreeItem item) {
      bounds = item.getBounds(event.index);
    } else {
      if (!(eventItem instanceof TableItem tableItem)) {
        throw new BugException();
      }

      bounds = tableItem.getBounds(event.index);
    }

    Rectangle rc = bounds;
    if (rc == null) {
      nullCheckFailed(1);
    }

    return rc;
  }

  public ItemTextRenderer(@NotNull TextItemHost host) {
    if (host == null) {
      nullCheckFailed(2);
    }

    this.regionsByObject = new WeakHashMap();
    this.ellipsizer = TextElider.endElider;
    this.host = host;
    this.ignoreColors = ignoreColorsIfSelected;
  }

  @NotNull
  public Point measureItem(@NotNull Object obj, int x, @NotNull Event event) {
    if (obj == null) {
      nullCheckFailed(3);
    }

    if (event == null) {
      nullCheckFailed(4);
    }

    Control widget = (Control)event.widget;
    // Bit 2 of event.detail is SWT.SELECTED.
    boolean selected = (event.detail & 2) != 0;
    StyledTextBuilder builder = new StyledTextBuilder();
    String text = this.extractText(obj, selected, builder);
    // The key ends in the column index, so column 2 stores under "com.miratra.item_text2".
    if (storeLabels) {
      event.item.setData("com.miratra.item_text" + event.index, text);
    }

    // The object's link list is reset on every measure: new or cleared when the text has URLs,
    // removed otherwise, so stale links never remain.
    List regions = (List)this.regionsByObject.get(obj);
    if (builder.hasUrls()) {
      if (regions == null) {
        regions = new ArrayList();
        this.regionsByObject.put(obj, regions);
      } else {
        regions.clear();
      }
    } else if (regions != null) {
      regions = null;
      this.regionsByObject.remove(obj);
    }

    StyleRange[] styles = builder.getStyleRanges(widget);
    // With no style ranges the text is measured and later drawn as one plain string.
    if (styles.length == 0) {
      Assertions.assertTrue(!builder.hasUrls());
      this.cachedText = text;
      this.cachedForeground = null;
      Point pt = event.gc.textExtent(text);
      if (pt == null) {
        nullCheckFailed(5);
      }

      return pt;
    } else {
      if (styles.length == 1) {
        StyleRange range = styles[0];
        // One range covering the whole text that sets only a foreground also fits drawString; for
        // text "abc", a range from 0 of length 3 with just a foreground qualifies.
        if (range.start == 0 && range.length == text.length() && !range.underline && !range.strikeout && range.background == null && range.borderColor == null && range.borderStyle == 0 && range.font == null) {
          this.cachedText = text;
          // Dropping the color when selected lets the selection text color show.
          this.cachedForeground = this.ignoreColors && selected ? null : range.foreground;
          Point pt = event.gc.textExtent(text);
          if (pt == null) {
            nullCheckFailed(6);
          }

          return pt;
        }
      }

      TextLayout layout = this.getLayout(widget);
      layout.setText(text);
      // Clears the previous item's styles from the shared layout across any text length.
      layout.setStyle(null, 0, 2147483647);
      if (AmbianceTraversal.isAmbianceTraversal(event)) {
        Color fgColor = event.display.getSystemColor(24);
        // Sets a base foreground for the whole text before the per-range styles are laid on top.
        layout.setStyle(new StyleRange(-1, -1, fgColor, (Color)null), 0, text.length());
      }

      for (StyleRange range : styles) {
        if (this.ignoreColors && selected) {
          range.foreground = null;
        }

        if (range.foreground == null && AmbianceTraversal.isAmbianceTraversal(event)) {
          range.foreground = event.display.getSystemColor(24);
        }

        // setStyle takes an inclusive end, so a range starting at 4 with length 3 covers 4 to 6.
        int to = range.start + range.length - 1;
        layout.setStyle(range, range.start, to);
        // Only ranges whose data is a String become links, and that string is what getLinkAt
        // returns.
        if (regions != null && range.data instanceof String) {
          Rectangle bounds = layout.getBounds(range.start, to);
          bounds.x += x;
          if (this.host.isMirrored()) {
            // Mirrored text is right-aligned, so the rectangle shifts by the unused width; an item
            // 200 wide with layout 120 wide moves it by 80.
            bounds.x += getItemBounds(event).width - layout.getBounds().width;
          }

          regions.add(new ItemLinkRegion(bounds, (String)range.data));
        }
      }

      Rectangle bounds = layout.getBounds();
      // Clearing the cache sends drawItem to the layout path.
      this.cachedText = null;
      this.cachedForeground = null;
      return new Point(bounds.width, bounds.height);
    }
  }

  @NotNull
  public Point measureObject(@NotNull Object obj, @NotNull Control control) {
    if (obj == null) {
      nullCheckFailed(7);
    }

    if (control == null) {
      nullCheckFailed(8);
    }

    // orientation bits of the control style
    int dir = control.getStyle() & 100663296;
    TextLayout layout = new TextLayout(control.getDisplay());

    Point result;
    try {
      layout.setFont(control.getFont());
      layout.setOrientation(dir);
      StyledTextBuilder builder = new StyledTextBuilder();
      String text = this.extractText(obj, false, builder);
      layout.setText(text);
      for (StyleRange range : builder.getStyleRanges(control)) {
        int to = range.start + range.length - 1;
        layout.setStyle(range, range.start, to);
      }

      Rectangle bounds = layout.getBounds();
      result = new Point(bounds.width, bounds.height);
    } finally {
      // Disposed in finally so the native layout is released even if the host throws.
      layout.dispose();
    }

    if (result == null) {
      nullCheckFailed(9);
    }

    return result;
  }

  /**
   * Draws whatever the latest measureItem prepared; width matters only when a selected item is
   * custom drawn and must be elided.
   */
  public void drawItem(int x, int y, int width, boolean selected, @NotNull Event event) {
    if (event == null) {
      nullCheckFailed(10);
    }

    GC gc = event.gc;
    if (this.cachedText != null) {
      if (this.cachedForeground != null) {
        gc.setForeground(this.cachedForeground);
      } else if (AmbianceTraversal.isAmbianceTraversal(event)) {
        gc.setForeground(event.display.getSystemColor(24));
      }

      String text = this.cachedText;
      // Eliding applies only to selected, custom-drawn items; when mirrored, x moves right by the
      // width saved, so width 100 and elided text 70 wide adds 30.
      if (selected && TitledColumn.usesCustomDraw(event)) {
        text = this.ellipsizer.elide(this.cachedText, width, event.gc);
        if (this.host.isMirrored()) {
          x += width - event.gc.textExtent(text).x;
        }
      }

      gc.drawString(text, x, y, true);
    } else {
      // The shared layout still holds the text and styles set by measureItem.
      TextLayout layout = this.getLayout((Control)event.widget);
      if (selected && TitledColumn.usesCustomDraw(event)) {
        this.ellipsizer.elideLayout(layout, width, event.gc);
      }

      layout.draw(gc, x, y);
    }

  }

  @Nullable
  public String getLinkAt(@NotNull Object obj, @NotNull Point point) {
    if (obj == null) {
      nullCheckFailed(11);
    }

    if (point == null) {
      nullCheckFailed(12);
    }

    List list = (List)this.regionsByObject.get(obj);
    if (list == null) {
      return null;
    }

    for (ItemLinkRegion region : (List<ItemLinkRegion>)list) {
      if (region.bounds.contains(point)) {
        return region.text;
      }
    }

    return null;
  }

  /**
   * Nulling the field makes a second call do nothing and lets getLayout build a new layout later.
   */
  public void dispose() {
    if (this.cachedLayout != null) {
      this.cachedLayout.dispose();
      this.cachedLayout = null;
    }

  }

  public void setEllipsizer(@NotNull TextElider ellipsizer) {
    if (ellipsizer == null) {
      nullCheckFailed(13);
    }

    this.ellipsizer = ellipsizer;
  }

  /**
   * Mirrored items clamp the width to the text and push x to the right edge; width 150 and text 90
   * wide give x plus 60 and width 90. Returns the possibly clamped text width.
   */
  public int paintItem(Object obj, int x, int y, int width, boolean selected, Event event) {
    Point size = this.measureItem(obj, x, event);
    if (this.host.isMirrored()) {
      size.x = Math.min(width, size.x);
      x += width - size.x;
      width = size.x;
    }

    this.drawItem(x, y, width, selected, event);
    return size.x;
  }

  /**
   * Replacing each newline with a space keeps the length, so style range offsets still match the
   * text.
   */
  private String extractText(Object obj, boolean selected, StyledTextBuilder cb) {
    this.host.collectText(obj, selected, cb);
    return cb.getText().replace('\n', ' ');
  }

  @NotNull
  private TextLayout getLayout(Control control) {
    if (this.cachedLayout == null) {
      int dir = control.getStyle() & 100663296;
      this.cachedLayout = new TextLayout(control.getDisplay());
      this.cachedLayout.setFont(control.getFont());
      this.cachedLayout.setOrientation(dir);
    }

    TextLayout layout = this.cachedLayout;
    if (layout == null) {
      nullCheckFailed(14);
    }

    return layout;
  }

  /**
   * Indexes 1, 5, 6, 9 and 14 mark null return values and throw IllegalStateException; the others
   * name the parameter position and throw IllegalArgumentException.
   */
  private static void nullCheckFailed(int $argIndex) {
    String $msg;
    switch ($argIndex) {
      case 1:
      case 5:
      case 6:
      case 9:
      case 14:
        $msg = "@NotNull method must not return null";
        break;
      default:
        $msg = "Argument %s for @NotNull parameter must not be null";
    }

    Object[] $args;
    switch ($argIndex) {
      case 1:
      case 5:
      case 6:
      case 9:
      case 14:
        $args = new Object[0];
        break;
      case 2:
      case 3:
      case 7:
      case 11:
      case 13:
      default:
        $args = new Object[]{"0"};
        break;
      case 4:
        $args = new Object[]{"2"};
        break;
      case 8:
      case 12:
        $args = new Object[]{"1"};
        break;
      case 10:
        $args = new Object[]{"4"};
    }

    $msg = String.format($msg, $args);
    RuntimeException $ex;
    switch ($argIndex) {
      case 1:
      case 5:
      case 6:
      case 9:
      case 14:
        $ex = new IllegalStateException($msg);
        break;
      case 2:
      case 3:
      case 7:
      case 11:
      case 13:
      default:
        $ex = new IllegalArgumentException($msg);
    }

    throw $ex;
  }
}
