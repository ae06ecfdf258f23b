package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The controls of one docked view. They are built once, inside the dock manager's hidden host, and
 * are moved into a tab folder each time a layout shows the view.
 */
final class ViewContainer {

  final DockManager manager;
  final FormItem view;

  /**
   * Holds the view's options control, which the tab strip shows beside the title.
   */
  final Composite wrapper;
  @Nullable Control content;
  @Nullable private final Control options;

  /**
   * The view's leaf in the layout that is shown now.
   */
  DockLeaf state;

  /**
   * The tab that shows the view now; null while the view is not shown.
   */
  @Nullable DockTab slot;

  ViewContainer(@NotNull DockManager manager, @NotNull FormItem view, @NotNull Composite host) {
    this.manager = manager;
    this.view = view;

    // Built in the hidden host, so the controls exist before any layout shows the view.
    wrapper = new Composite(host, SWT.NONE);
    wrapper.setLayout(new FillLayout());
    // The content comes first: some views build the options control from what the content set up.
    content = view.createControl(host);
    // The options go into the wrapper, so moving the wrapper moves them along.
    options = view.createOptionsControl(wrapper);
    view.onCreated();
  }

  /**
   * The composite that holds the controls now: a tab folder or the hidden host.
   */
  @NotNull
  Composite getHost() {
    // The wrapper moves together with the content in reparent, so its parent tells where the view
    // is.
    return wrapper.getParent();
  }

  /**
   * Moves the controls into the given composite. Into a tab folder, they are shown as a new tab of
   * it; anywhere else, the view has no tab.
   */
  void reparent(@NotNull Composite parent) {
    // A view without content moves only its wrapper.
    if (content != null) {
      content.setParent(parent);
    }
    wrapper.setParent(parent);

    if (parent instanceof DockTabFolder) {
      DockTabFolder folder = (DockTabFolder) parent;
      // The wrapper is handed to the tab only when the view has an options control.
      slot = new DockTab(folder, view.getTitle(), content, options != null ? wrapper : null, !view.isResizable(), view.isClosable());
      folder.addTab(slot);
    } else {
      // Leaving a tab folder clears slot, so activate does nothing until a layout shows the view
      // again.
      slot = null;
    }
  }

  /**
   * Selects the view's tab and gives the view the focus.
   */
  void activate() {
    // Does nothing while the view is not shown or has no content.
    if (slot == null || content == null) {
      return;
    }
    slot.getFolder().setSelectedTab(slot);
    view.configureControl(content);
  }
}
