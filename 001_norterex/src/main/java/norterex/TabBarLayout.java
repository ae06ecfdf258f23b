package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Stacks the visible tabs top to bottom, each tabHeight tall, and gives the selected tab's control
 * the height that is left, right below its tab. The options button sits at the right end of the
 * selected tab.
 */
final class TabBarLayout extends Layout
{
  private final TabBar bar;

  TabBarLayout(TabBar bar)
  {
    this.bar = bar;
  }

  @Override
  protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
  {
    bar.updateMetrics(flushCache);
    List visibleTabs = bar.getVisibleTabs();
    // The width is the widest tab text plus the options button, because the button sits inside the
    // selected tab's row.
    Point buttonSize = Sizes.computeSize(bar.optionsButton, flushCache);

    int width = 0;
    for (Tab tab : (List<Tab>) visibleTabs)
    {
      width = Math.max(width, tab.getTextWidth() + buttonSize.x);
    }
    // Example: 3 visible tabs with tabHeight 20 take 60 pixels before the selected control adds
    // its own height.
    int height = visibleTabs.size() * bar.tabHeight;

    Tab selected = bar.selectedTab;
    if (selected != null && selected.control != null)
    {
      // The control gets only the width hint. Its preferred height is added below the tabs.
      Point controlSize = selected.control.computeSize(wHint, SWT.DEFAULT, flushCache);
      width = Math.max(width, controlSize.x);
      height += controlSize.y;
    }

    return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
  }

  @Override
  protected void layout(Composite composite, boolean flushCache)
  {
    bar.updateMetrics(flushCache);
    Rectangle area = composite.getClientArea();
    List visibleTabs = bar.getVisibleTabs();
    // Clamped at zero so that a client area shorter than the tab rows never gives the control a
    // negative height.
    int contentHeight = Math.max(0, area.height - visibleTabs.size() * bar.tabHeight);

    int y = area.y;
    for (Tab tab : (List<Tab>) visibleTabs)
    {
      // Stores the tab's top edge; the accessible listener reads it back for hit testing.
      tab.setX(y);
      y += bar.tabHeight;
      if (tab != bar.selectedTab)
      {
        continue;
      }

      if (tab.control != null)
      {
        tab.control.setBounds(area.x, y, area.width, contentHeight);
      }
      // Tabs after the selected one move below its control.
      y += contentHeight;

      // The button is centred vertically in the tab, one pixel inside its right border.
      Point buttonSize = Sizes.computeSize(bar.optionsButton, flushCache);
      // Example: with tabHeight 24 and a 16-pixel button, the button starts 4 pixels below the
      // tab's top.
      bar.optionsButton.setBounds(area.x + area.width - buttonSize.x - 1, tab.getX() + (bar.tabHeight - buttonSize.y) / 2,
        buttonSize.x, buttonSize.y);
    }
  }
}
