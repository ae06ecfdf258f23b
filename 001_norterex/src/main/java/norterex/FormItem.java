package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view that a {@link DockManager} shows as one tab. The view only builds its controls; the dock
 * manager creates them once, when the view is added, and moves them between tab folders on each
 * layout change.
 */
public abstract class FormItem {

  /**
   * The name is the key under which the manager keeps the view's container and shows or hides it.
   */
  private final String name;
  private String title;
  private DockManager manager;

  /**
   * @param name the id of the view in the layouts; it may not contain a space
   * @param title the text of the view's tab
   */
  protected FormItem(@NotNull String name, @NotNull String title) {
    this.name = name;
    this.title = title;
  }

  @NotNull
  public final String getName() {
    return name;
  }

  @NotNull
  public final String getTitle() {
    return title;
  }

  /**
   * Changes the text of the view's tab, at once if the view is shown.
   */
  public final void setTitle(@NotNull String title) {
    // The title is kept even when no tab exists, and getTitle returns it.
    this.title = title;
    DockTab tab = getTab();
    if (tab != null) {
      tab.setTitle(title);
    }
  }

  /**
   * A view belongs to one dock manager only.
   */
  final void attach(@NotNull DockManager manager) {
    // Attaching a view a second time fails this assertion.
    Assertions.assertTrue(this.manager == null);
    this.manager = manager;
  }

  /**
   * Builds the content of the tab.
   */
  @NotNull
  protected abstract Control createControl(@NotNull Composite parent);

  /**
   * Builds the control shown beside the title in the tab strip; null for none.
   */
  @Nullable
  protected Control createOptionsControl(@NotNull Composite parent) {
    return null;
  }

  /**
   * Called once, after the content and the options control have been built.
   */
  protected void onCreated() {
  }

  /**
   * Gives the view the focus when it is activated.
   */
  protected void configureControl(Control control) {
    // Subclasses may override this to focus a different control.
    control.setFocus();
  }

  /**
   * True when the options control takes the width that the title and close button leave, false
   * when it keeps its preferred width.
   */
  public boolean isResizable() {
    return false;
  }

  /**
   * False for views that may not be hidden.
   */
  public boolean isClosable() {
    return true;
  }

  /**
   * Marks the view's tab folder as the one that holds the focus.
   */
  public void setEnabled(boolean active) {
    DockTab tab = getTab();
    // The folder may already be disposed while the tab is still reachable.
    if (tab == null || tab.getFolder().isDisposed()) {
      return;
    }
    tab.getFolder().active = active;
    tab.getFolder().redraw();
  }

  /**
   * Lays the view's tab out again, e.g. after its options control changed.
   */
  public final void update() {
    DockTab tab = getTab();
    if (tab != null) {
      tab.getFolder().refresh();
    }
  }

  /**
   * Shows the view, docking it again if it is hidden, and gives it the focus.
   */
  public final void activate() {
    // Before the view is attached this does nothing, and readFlag gives false.
    if (manager != null) {
      manager.showControl(name);
    }
  }

  /**
   * @return true when the current layout shows the view.
   */
  public final boolean readFlag() {
    return manager != null && manager.isShown(name);
  }

  @Nullable
  private DockTab getTab() {
    // Before the view is attached, and while its container is missing, there is no tab.
    if (manager == null) {
      return null;
    }
    ViewContainer container = (ViewContainer) manager.controls.get(name);
    return container != null ? container.slot : null;
  }
}
