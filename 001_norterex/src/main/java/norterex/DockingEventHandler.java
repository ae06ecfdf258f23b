package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Visits the layout that is about to be shown and points each view's container at its leaf, so
 * that later changes to the view's state go to that layout.
 */
final class DockingEventHandler implements NodeVisitor {

  private final DockManager manager;

  DockingEventHandler(@NotNull DockManager manager) {
    this.manager = manager;
  }

  @Override
  public void visitItem(@NotNull DockLeaf item) {
    // Every leaf needs a registered container; a missing one fails requireNotNull.
    ViewContainer container = (ViewContainer) Assertions.requireNotNull(manager.controls.get(item.getId()));
    container.state = item;
  }

  /**
   * Only leaves map to views, so groups and choices need no handling.
   */
  @Override
  public void visitGroup(@NotNull LayoutNode group) {
    // Nop
  }

  @Override
  public void visitChoice(@NotNull ItemGroup choice) {
    // Nop
  }
}
