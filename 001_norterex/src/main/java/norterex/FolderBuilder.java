package norterex;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the widgets for a copy of the shown layout: a sash pane for each group, a tab folder for
 * each choice, and a tab for each item, whose view's controls are moved into the folder. Visits the
 * copy breadth-first, so the composite of a node's parent is always built before the node.
 */
final class FolderBuilder implements NodeVisitor {

  private final DockManager manager;

  /**
   * The folder that holds each view placed so far, by view id.
   */
  private final Map ids;

  /**
   * The layout that is shown, of which the visited tree is a copy; the built composites are linked
   * to its nodes.
   */
  private final LayoutNode root;

  /**
   * The composite built for each node of the copy; the copy's root maps to the dock's root folder.
   */
  private final Map composites;

  FolderBuilder(@NotNull DockManager manager, @NotNull Map ids, @NotNull LayoutNode root, @NotNull Map composites) {
    this.manager = manager;
    this.ids = ids;
    this.root = root;
    this.composites = composites;
  }

  @Override
  public void visitGroup(@NotNull LayoutNode group) {
    Composite parent = getParentComposite(group);
    // The orientations are crossed as in DockManager: a reversed group lays its children out side
    // by side, which takes SWT.HORIZONTAL.
    SashPane pane = new SashPane(parent, (group.isReversed() ? SWT.HORIZONTAL : SWT.VERTICAL) | SWT.SMOOTH);
    composites.put(group, pane);
    setWeight(parent, pane, group);
  }

  @Override
  public void visitChoice(@NotNull ItemGroup choice) {
    Composite parent = getParentComposite(choice);
    DockTabFolder folder = new DockTabFolder(parent, SWT.NONE);
    manager.layoutBuilder.addTabFolder(folder);
    composites.put(choice, folder);
    setWeight(parent, folder, choice);
  }

  @Override
  public void visitItem(@NotNull DockLeaf item) {
    String key = item.getId();
    // The item's parent is a choice, so its composite is a tab folder. Breadth-first order ensures
    // it was built before this item.
    DockTabFolder folder = (DockTabFolder) Assertions.requireNotNull(composites.get(item.getParent()));
    // A view id may be placed only once per layout. A second leaf with the same id fails here.
    Assertions.assertTrue(ids.put(key, folder) == null);

    // The view must already have been added to the manager, which built its container.
    ViewContainer container = (ViewContainer) Assertions.requireNotNull(manager.controls.get(key));
    container.reparent(folder);
    DockTab tab = container.slot;
    if (key.equals(item.getParent().getSelectedId())) {
      folder.setSelectedTab(tab);
    }

    // The tab's close button hides the view once the listener, if any, agrees.
    folder.addListener(SWT.Close, event -> {
      // Each item adds its own listener to the shared folder, so every listener ignores closes
      // aimed at other tabs.
      if (event.data != tab) {
        return;
      }
      if (manager.dragHandler == null || manager.dragHandler.confirmClose(container.view.getTitle())) {
        manager.hideControl(key);
      }
    });

    manager.linkComposite(key, folder, root);
  }

  @NotNull
  private Composite getParentComposite(@NotNull LayoutItem item) {
    // Fails unless the parent was visited first, which the breadth-first order ensures.
    return (Composite) Assertions.requireNotNull(composites.get(item.getParent()));
  }

  /**
   * The weight of a child counts along the direction in which its parent lays out its children.
   */
  private static void setWeight(@NotNull Composite parent, @NotNull Composite child, @NotNull LayoutItem item) {
    // Only a sash pane weighs its children; a child of any other composite keeps no weight.
    if (!(parent instanceof SashPane)) {
      return;
    }
    // A reversed parent lays its children side by side, so the horizontal weight applies.
    boolean horizontal = item.getParent().isReversed();
    ((SashPane) parent).setWeight(child, item.getWeight(horizontal));
  }
}
