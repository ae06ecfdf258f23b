package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a stack of sections (banners such as {@link RepositoryStateBanner}) above one content
 * control. Only the sections that say they are enabled are shown; each section lays out its own
 * controls within the width of the panel. onChange runs when a section's state changes the
 * content.
 */
public final class PanelSwitcher {

  private static final int GAP = 4;
  private static final int MARGIN = 4;

  final Runnable onChange;
  private final Composite composite;
  private final List<ToolbarSection> items = new ArrayList<>();
  @Nullable
  private BorderedPanel theme;
  @Nullable
  private Control content;

  public PanelSwitcher(@NotNull Composite parent, @NotNull Runnable onChange) {
    this.onChange = onChange;
    this.composite = WidgetFactory.createPanel(parent);
    this.composite.setLayout(new SwitcherLayout());
  }

  /**
   * Adds the section below the ones added before and returns it.
   */
  @NotNull
  public ToolbarSection addItem(@NotNull ToolbarSection item) {
    // Set before initComposite, so the section can use them while creating its controls.
    item.owner = this;
    item.gap = GAP;
    item.margin = MARGIN;
    item.composite = WidgetFactory.createPanel(composite);
    item.initComposite(item.composite);
    items.add(item);
    // Lays out again so the new section appears if enabled.
    updateSelection();
    return item;
  }

  /**
   * The parent for a content control that is passed to {@link #wrapControl}.
   */
  @NotNull
  public Composite getComposite() {
    return composite;
  }

  /**
   * A bordered panel in this panel, for content that is passed to {@link #createPanel}; the same
   * panel on every call.
   */
  @NotNull
  public BorderedPanel getTheme() {
    if (theme == null) {
      // Created on first use, then the same panel every time.
      theme = BorderedPanel.withBorderIfEnabled(composite);
    }
    return theme;
  }

  /**
   * Makes the panel's content the content of this panel and returns the control to lay out.
   */
  @NotNull
  public Control createPanel(@NotNull BorderedPanel panel) {
    return setContent(panel.getContentComposite());
  }

  /**
   * Makes control, a child of {@link #getComposite()}, the content of this panel and returns the
   * control to lay out; border says whether the content is drawn with a border.
   */
  @NotNull
  public Control wrapControl(@NotNull Control control, boolean border) {
    // The border flag is stored on the control under this key.
    control.setData("miratra.border", border);
    return setContent(control);
  }

  @NotNull
  public Control getControl() {
    return composite;
  }

  /**
   * Asks every section whether it is to be shown and lays the panel out again.
   */
  public void updateSelection() {
    if (composite.isDisposed()) {
      return;
    }
    for (ToolbarSection item : items) {
      item.enabled = item.updateEnabled(true);
      // Hidden section composites are also skipped by the layout.
      item.composite.setVisible(item.enabled);
    }
    composite.layout(true, true);
  }

  /**
   * Detaches the sections' buttons from their actions.
   */
  public void refreshItems() {
    for (ToolbarSection item : items) {
      item.updateButtons();
    }
  }

  public void dispose() {
    // Buttons are detached from their actions before the controls go away.
    refreshItems();
    composite.dispose();
  }

  @NotNull
  private Control setContent(@NotNull Control control) {
    // The content must be a child of this panel.
    Assertions.assertTrue(control.getParent() == composite);
    this.content = control;
    updateSelection();
    // Returns the switcher's composite, which holds both the sections and the content.
    return composite;
  }

  /**
   * Shown sections at the top, each as high as its contents plus the margins, and the content
   * below them in the remaining space.
   */
  private final class SwitcherLayout extends Layout {

    @Override
    protected Point computeSize(Composite parent, int wHint, int hHint, boolean flushCache) {
      int width = 0;
      int height = 0;
      for (ToolbarSection item : items) {
        if (item.enabled) {
          Point size = item.measureSize();
          // Width is the widest section plus its margins; the heights of the sections add up.
          width = Math.max(width, size.x + 2 * MARGIN);
          height += size.y + 2 * MARGIN;
        }
      }
      if (content != null) {
        // -1 is SWT.DEFAULT. A given height hint is shared with the sections: with hint 300 and
        // sections 60 high, the content gets 240, never below 0.
        Point size = content.computeSize(wHint, hHint == -1 ? -1 : Math.max(0, hHint - height), flushCache);
        width = Math.max(width, size.x);
        height += size.y;
      }
      // A given hint wins over the measured size.
      return new Point(wHint != -1 ? wHint : width, hHint != -1 ? hHint : height);
    }

    @Override
    protected void layout(Composite parent, boolean flushCache) {
      Rectangle area = parent.getClientArea();
      int y = area.y;
      for (ToolbarSection item : items) {
        if (!item.enabled) {
          continue;
        }
        // Measured again on every layout, so section contents can change height.
        int height = item.measureSize().y + 2 * MARGIN;
        item.composite.setBounds(area.x, y, area.width, height);
        item.height = height;
        item.currentX = MARGIN;
        // currentX and maxX give the section its horizontal range, MARGIN in from each edge.
        item.maxX = area.width - MARGIN;
        item.refresh();
        y += height;
      }
      if (content != null) {
        // The content gets the rest of the height, or 0 when the sections fill the area.
        content.setBounds(area.x, y, area.width, Math.max(0, area.y + area.height - y));
      }
    }
  }
}
