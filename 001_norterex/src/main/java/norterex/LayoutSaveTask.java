/*
 * Action that replaces the owner's dock layout with a new default layout built by
 * createDefaultLayout.
 */
package norterex;

class LayoutSaveTask extends Action {

  final LogPanelLayout outer;

  LayoutSaveTask(LogPanelLayout outer) {
    this.outer = outer;
  }

  @Override
  protected void execute() {
    LayoutNode layout = outer.createDefaultLayout();
    outer.dockManager.setLayout(layout);
  }
}
