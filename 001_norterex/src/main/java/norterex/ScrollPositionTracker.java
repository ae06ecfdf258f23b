package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;

/**
 * Tracks the scroll position of a StyledText.
 */
public final class ScrollPositionTracker {

  private final StyledText text;
  /**
   * Last top pixel seen, used so listeners fire only when the scroll position really changes.
   */
  private int topPixel;

  /**
   * Creates a new tracker for the StyledText.
   *
   * @param text The StyledText to track.
   */
  public ScrollPositionTracker(@NotNull StyledText text) {
    this.text = text;
  }

  /**
   * Adds a scroll listener to the tracked StyledText.
   *
   * @param listener The listener to add.
   */
  public void addScrollListener(@NotNull final Runnable listener) {
    Listener realListener = event -> {
      // Mouse moves without a pressed button cannot scroll, so they are ignored to avoid needless
      // work.
      if (event.type == SWT.MouseMove && (event.stateMask & SWT.BUTTON_MASK) == 0) {
        return;
      }
      int currentTopPixel = text.getTopPixel();
      if (topPixel == currentTopPixel) {
        return;
      }

      topPixel = currentTopPixel;

      // The listener runs asynchronously, after the widget has finished handling the current
      // event.
      DisplayManager.asyncExec(listener, text);
    };

    // Mouse, keyboard, resize and scroll bar events are all watched because each one can change
    // the top pixel.
    text.addListener(SWT.MouseDown, realListener);
    text.addListener(SWT.MouseMove, realListener);
    text.addListener(SWT.MouseUp, realListener);
    text.addListener(SWT.KeyDown, realListener);
    text.addListener(SWT.KeyUp, realListener);
    text.addListener(SWT.Resize, realListener);

    ScrollBar verticalBar = text.getVerticalBar();
    if (verticalBar != null) {
      verticalBar.addListener(SWT.Selection, realListener);
    }
  }

  /**
   * Sets the scroll position and return if it was changed.
   *
   * @param top The topPixel of the StyledText.
   * @return If the position was changed
   */
  public boolean setScrollPosition(int top) {
    // Re-reads the current position first, because the widget may have scrolled since the last
    // event.
    topPixel = this.text.getTopPixel();

    if (top == topPixel) {
      return false;
    }

    // The widget may clamp the value, so it is read back afterwards; true is still returned even
    // if clamping leaves it unchanged.
    text.setTopPixel(top);

    // Validate
    topPixel = this.text.getTopPixel();

    // Forces an immediate repaint so the new position is visible at once.
    this.text.update();

    return true;
  }

}
