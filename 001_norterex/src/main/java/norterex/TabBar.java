/*
 * A vertical strip of hand-drawn tabs; selecting a tab shows its control and hides the other tabs'
 * controls. The bar owns the tab list, the selection, a shared tab height and an options toolbar
 * whose menu comes from the selected tab's MenuFiller. Painting and hit-testing first call
 * updateMetrics, which computes tabHeight once from the font and toolbar height and measures the
 * visible tabs. The first tab added becomes selected, and each real selection change runs the
 * single change listener.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TabBar extends Composite
{
  /**
   * Insertion order is display order; hidden tabs stay in the list and are filtered out by
   * getVisibleTabs.
   */
  final List tabs = new ArrayList();
  final Toolbar optionsButton;

  /**
   * A value of 0 means not yet measured; updateMetrics fills it in lazily.
   */
  int tabHeight;
  private Runnable changeListener;
  Tab selectedTab;

  public TabBar(@NotNull Composite parent)
  {
    super(parent, 524288);
    DisplayManager.getDispatcher().register(this);
    this.optionsButton = new Toolbar(this, false, true, false);
    // The menu is filled when it opens, from whichever tab is selected at that moment.
    this.optionsButton.addButton(Icons.getEditorOptions(), "Options", (menu) -> {
      if (this.selectedTab != null && this.selectedTab.menuProvider != null)
      {
        this.selectedTab.menuProvider.fillMenu(menu);
      }

    });
    ThemeUtils.setSkinClass("inherit", this.optionsButton);
    this.setLayout(new TabBarLayout(this));
    Listener listener = (e) -> {
      // The paint event draws the tabs; a press of button 1 with no modifier keys selects the tab
      // under e.y, since tabs stack vertically.
      if (e.type == 9)
      {
        this.paintTabs(e.gc);
      }
      else if (e.type == 3 && e.button == 1 && e.stateMask == 0)
      {
        Tab tab = this.findTabAt(e.y);
        if (tab != null)
        {
          this.setSelectedTab(tab);
        }
      }

    };
    this.addListener(9, listener);
    this.addListener(3, listener);
    this.getAccessible().addAccessibleControlListener(new TabBarAccessibleListener(this));
  }

  @NotNull
  public Tab addTab(String title, @Nullable Control control, @Nullable TabPainter painter,
    @Nullable MenuFiller menuProvider)
  {
    String displayTitle = Localization.translateRequired(title, ComponentKind.category, this.getParent());
    Tab tab = new Tab(displayTitle, control, painter, menuProvider);
    this.tabs.add(tab);
    // The first tab added is selected, which also runs the change listener if one is already set.
    if (this.selectedTab == null)
    {
      this.setSelectedTab(tab);
    }

    return tab;
  }

  @NotNull
  public Tab getSelectedTab()
  {
    return this.selectedTab;
  }

  public void setSelectedTab(@NotNull Tab tab)
  {
    // Hidden tabs cannot be selected.
    Assertions.assertTrue(tab.visible);
    // Reselecting the current tab does nothing and fires no events.
    if (tab != this.selectedTab)
    {
      this.selectedTab = tab;

      for (Tab t : (List<Tab>) this.tabs)
      {
        boolean selected = t == this.selectedTab;
        if (t.control != null)
        {
          // Only the selected tab's control is visible; tabs without a control are skipped.
          t.control.setVisible(selected);
        }
      }

      // The options button is shown only when the selected tab has a menu provider.
      this.optionsButton.setVisible(this.selectedTab != null && this.selectedTab.menuProvider != null);
      this.requestLayout();
      this.redraw();
      if (this.changeListener != null)
      {
        this.changeListener.run();
      }

    }
  }

  public void setChangeListener(@NotNull Runnable listener)
  {
    // Only one listener is allowed; setting a second fails the assertion.
    Assertions.assertTrue(this.changeListener == null);
    this.changeListener = listener;
  }

  @Nullable
  private Tab findTabAt(int location)
  {
    this.updateMetrics(false);

    for (Tab tab : (List<Tab>) this.getVisibleTabs())
    {
      int x = tab.getX();
      // Each tab spans tabHeight pixels from its offset, and the first match in visible order
      // wins.
      if (RangeUtils.isInRange(x, location, x + this.tabHeight))
      {
        return tab;
      }
    }

    return null;
  }

  private void paintTabs(GC gc)
  {
    this.updateMetrics(false);
    Point size = this.getSize();

    for (Tab tab : (List<Tab>) this.getVisibleTabs())
    {
      tab.paint(gc, size.x, this.tabHeight, tab == this.selectedTab);
    }

    // All labels are drawn first, then every frame is drawn on top in the border color.
    gc.setForeground(BorderedPanel.getBorderColor((Control) this));

    for (Tab tab : (List<Tab>) this.getVisibleTabs())
    {
      tab.paintFrame(gc, size.x, this.tabHeight);
    }

  }

  void updateMetrics(boolean force)
  {
    // The result is cached after the first measurement; force recomputes it and is also passed on
    // to Sizes.computeSize.
    if (this.tabHeight != 0 && !force)
    {
      return;
    }
    else
    {
      GC gc = new GC(this);

      try
      {
        // 1.5 times the font height, raised to the toolbar height plus 2; for example, font 16
        // gives 24, and a toolbar of 26 raises it to 28.
        this.tabHeight = (int) ((double) gc.getFontMetrics().getHeight() * 1.5);
        Point size = Sizes.computeSize(this.optionsButton, force);
        this.tabHeight = Math.max(this.tabHeight, size.y + 2);

        // Only visible tabs are measured, so a tab shown later keeps zero text sizes until a
        // forced update.
        for (Tab tab : (List<Tab>) this.getVisibleTabs())
        {
          tab.measure(gc);
        }
      }
      finally
      {
        // The GC holds a native resource, so it is disposed even if measuring throws.
        gc.dispose();
      }
    }
  }

  final List getVisibleTabs()
  {
    // Returns a fresh list each call, so callers iterate a snapshot.
    return (List) ((List<Tab>) this.tabs).stream().filter((tab) -> {
      return tab.visible;
    }).collect(Collectors.toList());
  }
}
