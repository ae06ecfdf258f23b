/*
 * Works out where a shell should appear from a size, a location and a scale factor kept by
 * subclasses. Stored values are converted from their saved factor to the shell's DPI factor when
 * read, and Integer.MIN_VALUE marks a value as unset. A dialog with a showing parent is stored as
 * an offset from the spot that would center it on that parent, which positionRelativeTo adds back.
 * Restored bounds are used only if enough of them stays visible on some monitor.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WindowPlacement {

  /**
   * positionShell subtracts this from the shell's height before storing the bounds. It is 0 until
   * setTitleBarHeight is called.
   */
  private int titleBarHeight;

  public abstract void setBounds(int width, int height, int dpiFactor);

  public abstract WindowMode getState();

  public abstract void setState(WindowMode windowMode);

  @NotNull
  protected abstract Point getSize();

  protected abstract void setLocation(int x, int y);

  @NotNull
  protected abstract Point getLocation();

  protected abstract int getScale();

  protected WindowPlacement() {}

  public boolean isPositionValid() {
    Point size = getSize();
    // A size still at Integer.MIN_VALUE counts as unset; a default size given to the provider or
    // one stored by positionBySize counts as set, even without a location.
    return size.x >= 0 && size.y >= 0;
  }

  /**
   * A null rectangle resets the location and size to Integer.MIN_VALUE. After that,
   * getStoredBounds returns null and isPositionValid is false.
   */
  public final void restoreBounds(@Nullable Rectangle bounds, int dpiFactor) {
    DisplayManager.checkSwtThread();
    if (bounds != null) {
      this.setLocation(bounds.x, bounds.y);
      this.setBounds(bounds.width, bounds.height, dpiFactor);
    } else {
      this.setLocation(Integer.MIN_VALUE, Integer.MIN_VALUE);
      this.setBounds(Integer.MIN_VALUE, Integer.MIN_VALUE, 1);
    }
  }

  /**
   * Returns null when the stored bounds are incomplete, or when the scaled rectangle would not
   * show enough of itself on any monitor.
   */
  @Nullable
  public final Rectangle getSavedBounds(@NotNull Shell shell) {
    if (shell == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      DisplayManager.checkSwtThread();
      Rectangle bounds = this.getStoredBounds(shell);
      return bounds == null || !isOnScreen(bounds, shell.getDisplay()) ? null : bounds;
    }
  }

  public final void centerOn(@NotNull Shell dialog) {
    if (dialog == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      this.positionRelativeTo(dialog, null);
    }
  }

  /**
   * A showing reference control gives the rectangle to center in. Otherwise the stored bounds are
   * read as an offset from the parent's centered spot. For example, parent x 100 and width 800,
   * with a 400-wide dialog and stored x 10, give 10 + 100 + 400 - 200 = 310. That result is used
   * if it is on screen; if not, a valid stored size is applied and the dialog is centered on the
   * parent, or with centerShell when no parent is showing.
   */
  public final void positionRelativeTo(@NotNull Shell dialog, @Nullable Control ref) {
    if (dialog == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      DisplayManager.checkSwtThread();
      Rectangle parentBounds = null;
      if (this.isShowing(ref)) {
        parentBounds = WidgetUtils.getAbsoluteBounds(ref);
      } else {
        Rectangle bounds = this.getStoredBounds(dialog);
        Composite parent = dialog.getParent();
        parent = this.isShowing(parent) ? parent : null;
        if (bounds != null && parent != null) {
          Rectangle parentSize = WidgetUtils.getAbsoluteBounds(parent);
          bounds.x += parentSize.x + parentSize.width / 2 - bounds.width / 2;
          bounds.y += parentSize.y + parentSize.height / 2 - bounds.height / 2;
          if (isOnScreen(bounds, dialog.getDisplay())) {
            WidgetUtils.positionShellIn(dialog, bounds);
            return;
          }
        }

        if (parent != null) {
          parentBounds = WidgetUtils.getAbsoluteBounds(parent);
        }
      }

      if (this.isPositionValid()) {
        dialog.setSize(this.computePlacedSize(dialog));
      }

      if (parentBounds != null) {
        WidgetUtils.centerShellIn(dialog, parentBounds);
      } else {
        WidgetUtils.centerShell(dialog);
      }
    }
  }

  public final void positionCentered(@NotNull Shell shell) {
    if (shell == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      this.positionShell(shell, null);
    }
  }

  /**
   * With a position control, or with no showing parent, only the size is recorded. Otherwise the
   * current bounds, minus titleBarHeight, are stored as the offset from the parent's centered
   * spot.
   */
  public final void positionShell(@NotNull Shell shell, @Nullable Control position) {
    if (shell == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      DisplayManager.checkSwtThread();
      Composite parent = shell.getParent();
      if (position != null || !isShowing(parent)) {
        positionBySize(shell);
      } else {
        // store the offset relative to the parent's centered position
        Rectangle target = parent.getBounds();
        Rectangle bounds = shell.getBounds();
        bounds.height -= this.titleBarHeight;
        bounds.x -= target.x + target.width / 2 - bounds.width / 2;
        bounds.y -= target.y + target.height / 2 - bounds.height / 2;
        int scale = WidgetUtils.getDpiFactorOf(shell);
        this.restoreBounds(bounds, scale);
      }
    }
  }

  /**
   * Records only the size, at the shell's DPI factor; the stored location stays as it was.
   */
  public final void positionBySize(@NotNull Shell shell) {
    if (shell == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      DisplayManager.checkSwtThread();
      Point size = shell.getSize();
      this.setBounds(size.x, size.y, WidgetUtils.getDpiFactorOf(shell));
    }
  }

  public void setTitleBarHeight(int titleBarHeight) {
    this.titleBarHeight = titleBarHeight;
  }

  /**
   * Falls back to the given size while no valid size is stored.
   */
  @NotNull
  public Point getPlacedSize(@NotNull Shell shell, @NotNull Point compoentSize) {
    if (shell == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else if (compoentSize == null) {
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
    } else {
      Point size = this.isPositionValid() ? this.computePlacedSize(shell) : compoentSize;
      if (size == null) {
        throw new IllegalStateException("@NotNull method must not return null");
      } else {
        return size;
      }
    }
  }

  /**
   * Rewrites the point returned by getSize so both coordinates are in the shell's scale.
   */
  @NotNull
  private Point computePlacedSize(@NotNull Shell shell) {
    if (shell == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      DisplayManager.checkSwtThread();
      int scale = WidgetUtils.getDpiFactorOf(shell);
      Point result = this.getSize();
      result.x = this.scaleValue(result.x, scale);
      result.y = this.scaleValue(result.y, scale);
      if (result == null) {
        throw new IllegalStateException("@NotNull method must not return null");
      } else {
        return result;
      }
    }
  }

  /**
   * All four stored values must be set. Each one is converted to the shell's scale by scaleValue.
   */
  @Nullable
  private Rectangle getStoredBounds(@NotNull Shell shell) {
    if (shell == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      DisplayManager.checkSwtThread();
      Point size = this.getSize();
      Point location = this.getLocation();
      if (size.x != Integer.MIN_VALUE && size.y != Integer.MIN_VALUE
          && location.x != Integer.MIN_VALUE
          && location.y != Integer.MIN_VALUE) {
        int scale = WidgetUtils.getDpiFactorOf(shell);
        return new Rectangle(this.scaleValue(location.x, scale),
            this.scaleValue(location.y, scale),
            this.scaleValue(size.x, scale),
            this.scaleValue(size.y, scale));
      } else {
        return null;
      }
    }
  }

  /**
   * Converts from the stored factor to the shell's factor. For example, a stored factor of 2 and a
   * shell factor of 1 turn 800 into 400. When RangeUtils does not place the stored factor between
   * 1 and 2, the value is returned unchanged.
   */
  private int scaleValue(int value, int scale) {
    int dpiFactor = this.getScale();
    return !RangeUtils.isInRange(1L, dpiFactor, 2L) ? value : value * scale / dpiFactor;
  }

  /**
   * Null controls and minimized shells count as not showing; otherwise the control's own
   * visibility decides.
   */
  private boolean isShowing(@Nullable Control file) {
    if (file == null) {
      return false;
    } else if (file instanceof Shell && ((Shell)file).getMinimized()) {
      return false;
    } else {
      return file.isVisible();
    }
  }

  private static boolean isOnScreen(Rectangle bounds, Display display) {
    Monitor[] monitors = display.getMonitors();

    for(Monitor monitor : monitors) {
      if (isVisibleOnMonitor(bounds, monitor)) {
        return true;
      }
    }

    return false;
  }

  /**
   * The rectangle must reach min(50, width) pixels into the monitor's work area from each side.
   * Its top must also be no more than 5 pixels above the top of the work area.
   */
  private static boolean isVisibleOnMonitor(Rectangle bounds, Monitor monitor) {
    int visibleBX = Math.min(50, bounds.width);
    int visibleBY = Math.min(50, bounds.width);
    Rectangle area = WidgetUtils.getMonitorWorkArea(monitor);
    return bounds.x < area.x + area.width - visibleBX
        && bounds.x + bounds.width > area.x + visibleBX
        && bounds.y < area.y + area.height - visibleBY
        && bounds.y + bounds.height > area.y + visibleBY
        && bounds.y > area.y - 5;
  }
}
