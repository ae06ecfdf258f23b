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
    // Adds the default tools missing from the page's list and keeps only those visible for the
    // current tool scope.
    List<ExternalTool> tools =
      ToolRegistry.getVisibleTools(
        ToolRegistry.createDefaultTools(owner.externalTools), owner.getList(), owner.context.getToolScope());

    owner.toolTable.setRows(tools);
  }
}
