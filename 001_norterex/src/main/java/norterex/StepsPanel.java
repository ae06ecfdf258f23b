package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The list of a wizard's pages at its left side; the current page is shown in bold.
 */
final class StepsPanel extends Canvas {
  private final PageList pages;

  StepsPanel(@NotNull Color background, @NotNull PageList pages, @NotNull Composite parent) {
    super(parent, SWT.NONE);
    this.pages = pages;
    setBackground(background);
    DisplayManager.getDispatcher().applyFont(this);
    addListener(SWT.Paint, event -> paint(event.gc));
    // The listener can outlive the panel, so a disposed panel skips the redraw.
    pages.addCurrentListener(() -> {
      if (!isDisposed()) {
        redraw();
      }
    });
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    // The GC serves only for measuring and is disposed in finally, even if measuring throws.
    GC gc = new GC(this);
    try {
      int width = 0;
      int height = 0;
      // any page can become the current one, shown in bold, so each name is measured in bold
      gc.setFont(DisplayManager.getDispatcher().getBoldFont());
      for (WizardStep page : pages.getPages()) {
        Point extent = gc.textExtent(page.getName());
        width = Math.max(width, extent.x);
        // Example: names 20 pixels high take 30 each, so three pages need 90.
        height += lineHeight(extent.y);
      }
      // A given hint wins over the measured size, for each dimension separately.
      return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
    }
    finally {
      gc.dispose();
    }
  }

  private void paint(@NotNull GC gc) {
    int y = 0;
    for (WizardStep page : pages.getPages()) {
      gc.setFont(fontFor(page));
      gc.drawText(page.getName(), 0, y, true);
      // Each name is measured in its own font, so here only the current line gets the bold height.
      y += lineHeight(gc.textExtent(page.getName()).y);
    }
  }

  private Font fontFor(@NotNull WizardStep page) {
    UiResources resources = DisplayManager.getDispatcher();
    return page == pages.getCurrent() ? resources.getBoldFont() : resources.getFont();
  }

  /**
   * Steps are separated by half a line.
   */
  private static int lineHeight(int textHeight) {
    // Integer division rounds down: 14 gives 21, 15 gives 22.
    return textHeight * 3 / 2;
  }
}
