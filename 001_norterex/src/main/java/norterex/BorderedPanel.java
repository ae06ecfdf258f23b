/*
 * Wraps one child control in a Composite whose grid margin equals the border width, and draws a
 * frame in that margin from a listener that paints with the event's GC. The factories give a
 * one-pixel border, or on Windows before 10 a two-pixel DoubleBorderedPanel. The caller creates
 * exactly one child inside getBorderComposite(), then calls getContentComposite() to make that
 * child fill the area inside the margin. The frame is painted only while there is exactly one
 * child.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

public class BorderedPanel {

  private final GridBuilder layout;
  private final int padding;
  private final Composite borderComposite;
  private final int borderWidth;

  /**
   * Uses the theme's "border" color for the control's display when there is one. Otherwise it
   * blends the background returned by ThemeUtils toward its foreground by a factor of 0.1, giving
   * a line just off the background.
   */
  @NotNull
  public static Color getBorderColor(@NotNull Control file) {
    if (file == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      Display display = file.getDisplay();
      Color border = ThemeUtils.findColor("border", display);
      if (border != null) {
        if (border == null) {
          throw new IllegalStateException("@NotNull method must not return null");
        } else {
          return border;
        }
      } else {
        Color bg = Colors.blendWithFactor(
            ThemeUtils.getPreviousBackground(file), ThemeUtils.getPreviousForeground(file), 0.1D);
        if (bg == null) {
          throw new IllegalStateException("@NotNull method must not return null");
        } else {
          return bg;
        }
      }
    }
  }

  /**
   * Always a single one-pixel border, whatever the platform.
   */
  @NotNull
  public static BorderedPanel withBorder(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      return new BorderedPanel(parent, 1, true);
    }
  }

  /**
   * On Windows before 10 this returns a two-pixel double border; on other platforms it returns the
   * same one-pixel panel as withBorder.
   */
  @NotNull
  public static BorderedPanel withBorderIfEnabled(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      if (Platform2.isWindows() && !Platform2.isWindows10OrLater()) {
        BorderedPanel bp = createDoubleBorder(parent);
        if (bp == null) {
          throw new IllegalStateException("@NotNull method must not return null");
        } else {
          return bp;
        }
      } else {
        return new BorderedPanel(parent, 1, true);
      }
    }
  }

  /**
   * Chooses the border exactly as withBorderIfEnabled does.
   */
  @NotNull
  public static BorderedPanel withBorderOrDefault(@NotNull Composite parent) {
    if (parent == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      if (Platform2.isWindows() && !Platform2.isWindows10OrLater()) {
        BorderedPanel bp = createDoubleBorder(parent);
        if (bp == null) {
          throw new IllegalStateException("@NotNull method must not return null");
        } else {
          return bp;
        }
      } else {
        return new BorderedPanel(parent, 1, true);
      }
    }
  }

  /**
   * The grid margin is set to borderWidth so the child sits inside the painted frame. For example,
   * a width of 2 leaves a two-pixel ring for DoubleBorderedPanel's two rectangles.
   */
  BorderedPanel(@NotNull Composite parent, int borderWidth, boolean padded) {
    if (parent == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      this.borderWidth = borderWidth;
      this.borderComposite = new Composite(parent, 0);
      this.borderComposite.setData("miratra.border", Boolean.FALSE);
      this.layout = GridBuilder.forComposite(this.borderComposite);
      this.layout.setMargin(borderWidth);
      this.layout.reset();
      this.layout.setMargin(borderWidth);
      if (padded) {
        this.layout.setSpacing(borderWidth);
      }

      this.padding = this.layout.getMargin();
      this.layout.setSpacing(borderWidth);
      // Skips painting unless there is exactly one child, so no frame appears before the content
      // exists or if further children are added.
      this.borderComposite.addListener(9, (Event e) -> {
        Control[] children = this.borderComposite.getChildren();
        if (children.length == 1) {
          Point size = this.borderComposite.getSize();
          paintBorder(e.gc, size, children[0]);
        }
      });
    }
  }

  /**
   * The extent is reduced by one because drawRectangle covers width + 1 by height + 1 pixels. This
   * keeps the line on the composite's last row and column.
   */
  protected void paintBorder(GC gc, Point size, Control child) {
    gc.setForeground(getBorderColor(this.borderComposite));
    gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
  }

  @NotNull
  public Composite getBorderComposite() {
    Composite composite = this.borderComposite;
    if (composite == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    } else {
      return composite;
    }
  }

  /**
   * Throws a LocalizedException carrying the actual child count unless there is exactly one child.
   * The value returned is the border composite itself, not the child.
   */
  @NotNull
  public Composite getContentComposite() {
    Control[] children = this.borderComposite.getChildren();
    if (children.length != 1) {
      throw new LocalizedException(String.valueOf(children.length));
    } else {
      // The one child fills the panel inside the margin that the border takes.
      this.layout.add(children[0], this.layout.grabRow(), this.layout.addFillColumn());
      Composite composite = this.borderComposite;
      if (composite == null) {
        throw new IllegalStateException("@NotNull method must not return null");
      } else {
        return composite;
      }
    }
  }

  private static BorderedPanel createDoubleBorder(Composite parent) {
    return new DoubleBorderedPanel(parent, 2, true);
  }
}
