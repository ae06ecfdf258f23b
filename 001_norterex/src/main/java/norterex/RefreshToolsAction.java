package norterex;

import java.util.List;

class RefreshToolsAction extends Action {

  final ExternalToolsPreferences owner;

  RefreshToolsAction(ExternalToolsPreferences owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  protected void execute() {
    // Rereads the stored tools and keeps only those visible for the current settings and file
    // selection.
    List<ExternalTool> tools =
      ToolRegistry.getVisibleTools(
        ToolRegistry.readTools(owner.externalTools), owner.getSettings(), owner.context.getSelectedFiles());

    owner.toolTable.setItems(tools);
  }
}
