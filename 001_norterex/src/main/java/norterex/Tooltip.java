/*
 * Shows a multi-line styled popup shell for an SWT control on mouse hover, fed either by fixed
 * content (setText or setContent) or by a TooltipProvider queried at the pointer. The constructor
 * hooks hover, exit and dispose events on the control. showAt builds the popup through
 * createPopup, which lays it out and adds menu, move and key filters, and scheduleShow then arms a
 * HideTimeoutTask. Every hide trigger ends in dispose, which removes the popup and those filters.
 * Layout trims trailing newlines, truncates compact text unless the shared expanded flag is set,
 * sizes the shell and aligns the "label:\t" columns written by writeLabel.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Tooltip {
  static final @NotNull Logger2 log = Log.getLogger("q.tooltip");
  private static final BooleanProperty enabledProp = new TooltipEnabledProp();
  /**
   * Read once at class load; when true, alignLines indents labels so their separators line up on
   * the right.
   */
  private static final boolean alignRight = SystemProperties.getBoolean("tooltip.alignRight", false);
  private static final IntegerProperty compactLineLimitProp = new TooltipCompactLineLimitProp();
  /**
   * Matched by clickListener to toggle the expanded state.
   */
  private static final @NotNull ControlLayout closeAccelerator = ControlLayout.create(0, 16777226);
  /**
   * Static, so toggling in one tooltip carries over to every later tooltip until it is toggled
   * again.
   */
  private static boolean expanded;
  private final @NotNull Control control;
  private final @NotNull Display display;
  private final @NotNull Listener moveListener;
  private final @NotNull Listener menuListener;
  /**
   * Width cap for the popup; null switches resizePopup to aspect-ratio narrowing instead.
   */
  private final @Nullable Integer maxWidth;
  private Shell popup;
  private @Nullable StyledTextBuilder content;
  private @Nullable TooltipProvider provider;
  // incremented on each scheduled hide; only the latest timer may dispose the popup
  int generation;
  /**
   * Milliseconds before the hide timer fires; with the default -1, SWT's timerExec does not run
   * the task, so the popup stays until another event disposes it.
   */
  private int delay;
  /**
   * Extra gap used only when layoutPopup flips the popup above the pointer.
   */
  private int verticalOffset;
  private boolean compact;
  private @Nullable Listener clickListener;
  private StyledText textView;

  public static void hide(final @NotNull Control control) {
    // Finds the instance stored under "tooltip" by the constructor; controls without one are
    // ignored.
    final Tooltip tooltip = (Tooltip) ClassUtils.castOrNull(control.getData("tooltip"), Tooltip.class);
    if (tooltip == null) {
      return;
    }
    tooltip.dispose();
  }

  public static void writeLabel(final String label, final ValueSink sink) {
    // The ":\t" separator written here is what alignLines uses to size the label column.
    sink.setPath(label + ":\t");
  }

  public static void writeIndent(final ValueSink sink) {
    // Starts a continuation line with a tab but no label, so it stays inside the surrounding
    // aligned block and gets the same tab stop.
    sink.setPath("\t");
  }

  public Tooltip(final @NotNull Control control) {
    // The default cap is a quarter of the display width, e.g. 480 for a 1920-pixel-wide display.
    this(control, (int)(control.getDisplay().getBounds().width * 0.25));
  }

  public Tooltip(final @NotNull Control control, final @Nullable Integer maxWidth) {
    this.delay = -1;
    this.verticalOffset = 20;
    this.compact = true;

    this.control = control;
    this.maxWidth = maxWidth;
    // Lets the static hide find this instance; a second Tooltip on the same control replaces the
    // entry.
    control.setData("tooltip", this);

    display = control.getDisplay();
    // Added to the control only while a popup exists; createPopup adds it and dispose removes it.
    moveListener = event -> {
      log.debug("move");
      refreshAt(new Point(event.x, event.y));
    };
    final Listener listener = event -> {
      switch (event.type) {
        case 32: {
          log.debug("hover");
          final Shell activeShell = event.display.getActiveShell();
          // Shows only when the control's shell is the active one, so inactive windows get no
          // popup.
          if (activeShell != null && activeShell == control.getShell()) {
            showAt(new Point(event.x, event.y));
            return;
          }
          log.info("ignore hover");
          return;
        }
        case 7: {
          log.debug("mouseExit");
          hideOnExit();
          break;
        }
        case 12: {
          dispose();
          break;
        }
      }
    };
    control.addListener(32, listener);
    control.addListener(7, listener);
    control.addListener(12, listener);

    // Display filter that is active only while a popup exists; an event of type 22 from any Menu
    // hides the tooltip.
    menuListener = event -> {
      if (event.type == 22 && event.widget instanceof Menu) {
        dispose();
      }
    };
  }

  public void setText(final @Nullable String text) {
    if (text == null) {
      setContent(null);
    }
    else {
      final StyledTextBuilder builder = new StyledTextBuilder();
      builder.getLogger(text);
      setContent(builder);
    }
  }

  public void setContent(final @Nullable StyledTextBuilder content) {
    // With a popup open, new content is laid out in place without moving it; without a text view,
    // no popup may exist, as the assert checks.
    updateContent(content);
    if (this.content != null) {
      if (textView != null) {
        layoutPopup(null);
      }
      else {
        Assert.assertTrue(popup == null);
      }
    }
  }

  public void setProvider(@Nullable final TooltipProvider provider) {
    this.provider = provider;
  }

  public void setDelay(final int delay) {
    this.delay = delay;
  }

  public void setVerticalOffset(final int verticalOffset) {
    this.verticalOffset = verticalOffset;
  }

  public void setCompact(final boolean compact) {
    this.compact = compact;
  }

  private void updateContent(final @Nullable StyledTextBuilder content) {
    this.content = content;
    // An empty builder counts as no content, and losing content always hides the popup.
    if (this.content != null && this.content.getLength() == 0) {
      this.content = null;
    }
    if (this.content == null) {
      dispose();
    }
  }

  private void showAt(final @NotNull Point eventPoint) {
    // Fixed content: every hover rebuilds the popup at the new point and restarts the timer.
    if (provider == null) {
      dispose();
      if (content != null) {
        createPopup(eventPoint);
        log.debug("showed " + delay);
        scheduleShow();
      }
      return;
    }

    // Captured before updateContent replaces the content, for the unchanged-text check below.
    final String oldText = textOf(content);
    final StyledTextBuilder builder = new StyledTextBuilder();
    provider.showToolTip(eventPoint, builder);
    updateContent(builder);

    if (content == null) {
      dispose();
      return;
    }

    // Same text with the popup still open: it stays where it is and the timer is not restarted.
    if (popup != null && textOf(content).equals(oldText)) {
      return;
    }

    dispose();
    createPopup(eventPoint);
    log.debug("showed " + delay);
    scheduleShow();
  }

  /**
   * Runs on mouse moves while a popup is shown. It only hides and never re-shows, so changed text
   * appears at the next hover.
   */
  private void refreshAt(final @NotNull Point eventPoint) {
    if (provider == null) {
      return;
    }
    if (content == null) {
      return;
    }
    if (textView == null) {
      return;
    }

    final String oldText = textOf(content);
    final StyledTextBuilder builder = new StyledTextBuilder();
    provider.showToolTip(eventPoint, builder);
    updateContent(builder);

    if (content == null || !textOf(content).equals(oldText)) {
      dispose();
    }
  }

  private void scheduleShow() {
    // Each new HideTimeoutTask supersedes earlier ones through the generation counter.
    display.timerExec(delay, new HideTimeoutTask(this));
  }

  private void hideOnExit() {
    if (popup == null) {
      return;
    }
    // Moving out of the control into the popup itself must not hide it.
    if (display.getCursorControl() == popup) {
      log.debug("cursor control == popup");
      return;
    }
    log.debug("dispose");
    dispose();
  }

  private void createPopup(final Point eventPoint) {
    final Display display = control.getDisplay();
    // With tooltips disabled, no shell is created and popup and textView stay null, so the later
    // timer's dispose has nothing to remove.
    if (!enabledProp.getValueSynchronized()) {
      return;
    }
    popup = new Shell(control.getShell(), 540676);
    ShellKeys.register("tooltip", popup);
    popup.setForeground(display.getSystemColor(28));
    popup.setBackground(display.getSystemColor(29));
    ThemeUtils.setSkinClass("tooltip", popup);
    final FillLayout popupLayout = new FillLayout();
    popup.setLayout(popupLayout);
    textView = new StyledText(popup, 74);
    // The margin scales with the DPI factor, e.g. 6 pixels at factor 2.
    final int margin = 3 * WidgetUtils.getDpiFactor(display);
    textView.setLeftMargin(margin);
    textView.setTopMargin(margin);
    textView.setRightMargin(margin);
    textView.setBottomMargin(margin);
    DisplayManager.getDispatcher().applyTo(textView);
    textView.setForeground(display.getSystemColor(28));
    textView.setBackground(display.getSystemColor(29));
    ThemeUtils.setSkinClass("inherit", textView);
    // Layout runs before setVisible, so the shell appears already sized and positioned.
    layoutPopup(eventPoint);
    final Listener listener = event -> dispose();
    textView.addListener(6, listener);
    textView.addListener(5, listener);
    display.addFilter(22, menuListener);
    control.addListener(5, moveListener);
    popup.setVisible(true);

    // F1 toggles between the compact and the expanded tooltip text
    clickListener = event -> {
      if (popup == null) {
        return;
      }
      if (!closeAccelerator.matches(event)) {
        return;
      }
      // Consumes the key so no other handler acts on it.
      event.doit = false;
      event.type = 0;
      expanded = !expanded;
      // Relayout keeps the current location; rescheduling bumps the generation, so the earlier
      // timer no longer hides the toggled view.
      layoutPopup(null);
      scheduleShow();
    };
    AcceleratorHandler.addFilter(clickListener, display);
  }

  /**
   * Each step checks or nulls its own state, so repeated calls do nothing more. The hover, exit
   * and dispose listeners stay on the control, so the tooltip can show again.
   */
  final void dispose() {
    if (popup != null) {
      popup.dispose();
      display.removeFilter(22, menuListener);
      popup = null;
    }
    textView = null;
    removeClickListener();
    // SWT throws when a listener is removed from an already disposed widget.
    if (!control.isDisposed()) {
      control.removeListener(5, moveListener);
    }
  }

  /**
   * Needs an existing popup and textView; a null point keeps the current location.
   */
  private void layoutPopup(final @Nullable Point eventPoint) {
    if (content != null) {
      content.applyTo(textView);
    }
    else {
      textView.setText("");
      textView.setStyleRanges(null);
    }

    trimTrailingNewlines(textView);
    if (!expanded) {
      truncate(textView);
    }
    // Measured before and after alignColumns because the indents and tab stops it sets change the
    // line widths.
    Point size = resizePopup();
    alignColumns(textView);
    size = resizePopup();

    if (eventPoint != null) {
      // The popup goes 20 pixels below the pointer, in display coordinates.
      final Point location = display.map(control, null, eventPoint.x, eventPoint.y + 20);
      final Rectangle monitor = WidgetUtils.getMonitorBoundsAt(location, display);
      // Right overflow: shift left so the right edge sits 5 pixels inside the monitor, e.g. a
      // 1920-wide monitor at x 0 and a 400-wide popup give x 1515.
      if (location.x + size.x >= monitor.x + monitor.width) {
        location.x = monitor.x + monitor.width - size.x - 5;
      }
      // Bottom overflow: flip above the pointer by the popup height, verticalOffset and the
      // 20-pixel drop, clamped to the monitor top.
      if (location.y + size.y >= monitor.y + monitor.height) {
        location.y = Math.max(monitor.y, location.y - size.y - this.verticalOffset - 20);
      }
      popup.setLocation(location);
    }
  }

  private void truncate(final StyledText textView) {
    if (!compact) {
      return;
    }

    final int limit = compactLineLimitProp.getValue();
    final int countLines = textView.getLineCount();

    // At most one line over the limit is kept whole, e.g. 4 lines at limit 3, because the two-line
    // marker would not make it shorter.
    if (countLines <= limit + 1) {
      return;
    }

    final String text = textView.getText();

    // Finds the limit-th newline; e.g. "a\nb\nc\nd\ne" at limit 3 stops at index 5, so "a\nb\nc"
    // stays and the marker replaces the rest, that newline included.
    int i = 0;
    for (int line = 0; line < limit; line++) {
      i = text.indexOf('\n', i + 1);
      if (i < 0) {
        return;
      }
    }
    if (i == 0) {
      return;
    }

    textView.replaceTextRange(i, text.length() - i, "...\n(Press F1 to expand/collapse)");
  }

  private void removeClickListener() {
    if (clickListener != null) {
      AcceleratorHandler.removeFilter(clickListener, display);
      clickListener = null;
    }
  }

  private Point resizePopup() {
    // Unconstrained size first; with a cap, the size is recomputed using the cap as width hint so
    // the text wraps to it.
    Point size = popup.computeSize(-1, -1);
    if (maxWidth != null) {
      final int max = maxWidth;
      if (size.x > max) {
        size = popup.computeSize(max, -1);
      }
    }
    else if (size.x > 0 && size.y > 0) {
      // Without a cap, a popup ten or more times wider than tall is narrowed to two thirds, at
      // most three times; e.g. 900 by 30 is retried at width 600.
      for (int i = 0; i < 3; i++) {
        if (1.0 * size.x / size.y < 10.0) {
          break;
        }
        size = popup.computeSize(size.x * 2 / 3, -1);
      }
    }
    popup.setSize(size);
    return size;
  }

  private void alignColumns(final StyledText textView) {
    final StyledTextContent content = textView.getContent();
    int blockStart = -1;
    final int lineCount = content.getLineCount();
    for (int lineNr = 0; lineNr < lineCount; lineNr++) {
      final String lineText = content.getLine(lineNr);
      if (lineText.indexOf("\t") < 0) {
        alignLines(blockStart, lineNr, content, textView);
        blockStart = lineNr;
      }
    }
    // Covers the tab lines after the last tab-free line.
    alignLines(blockStart, textView.getLineCount(), content, textView);
  }

  private void alignLines(final int start, final int end, final StyledTextContent content, final StyledText textView) {
    // Only lines strictly between start and end are aligned, so adjacent boundaries give no lines.
    final int lineCount = end - start - 1;
    if (lineCount < 1) {
      return;
    }
    int width = 0;
    for (int i = start + 1; i < end; ++i) {
      final int offset = content.getOffsetAtLine(i);
      final String lineText = content.getLine(i);
      final int keySeparatorIndex = lineText.indexOf(":\t");
      // A label counts only if it is non-empty and no tab precedes its ":\t", so lines written by
      // writeIndent do not set the width.
      if (keySeparatorIndex >= 1 && lineText.lastIndexOf('\t', keySeparatorIndex) < 0) {
        width = Math.max(width, textView.getTextBounds(offset, offset + keySeparatorIndex).width);
      }
    }
    if (alignRight) {
      for (int i = start + 1; i < end; ++i) {
        final int offset = content.getOffsetAtLine(i);
        final String lineText = content.getLine(i);
        final int keySeparatorIndex = lineText.indexOf(":\t");
        if (keySeparatorIndex >= 1 && lineText.lastIndexOf('\t', keySeparatorIndex) < 0) {
          final int before = textView.getTextBounds(offset, offset + keySeparatorIndex).width;
          // Right alignment indents each label by its shortfall against the widest one.
          textView.setLineIndent(i, 1, Math.max(0, width - before));
        }
      }
    }
    // One tab stop 5 pixels past the widest label starts the value column for the whole block.
    textView.setLineTabStops(start + 1, lineCount, new int[] { width + 5 });
  }

  private static @NotNull String textOf(final @Nullable StyledTextBuilder builder) {
    return (builder != null) ? builder.getText() : "";
  }

  private static void trimTrailingNewlines(final StyledText textView) {
    final int size = textView.getCharCount();
    int i = size - 1;
    // Stops at index 0, so the first character is never removed; e.g. "ab\n\n" has size 4, i stops
    // at 1, and 2 characters are cut.
    while (i > 0 && "\r\n".indexOf(textView.getText(i, i).charAt(0)) >= 0) {
      i--;
    }
    final int shrinkBy = size - i - 1;
    if (shrinkBy > 0) {
      textView.replaceTextRange(i + 1, shrinkBy, "");
    }
  }
}
