/*
 * Builds one menu action per external tool and wires it to the panel's action environment, content
 * merger and branch node. Each action gets the tool's keystroke and has its state refreshed before
 * it is returned. configureItem disposes the action it receives.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TaskFactory extends ToolMenuBuilder {
  final WorkTreeFrame panel;

  TaskFactory(WorkTreeFrame panel, ToolRegistry toolManager) {
    super(toolManager);
    this.panel = panel;
  }

  @Override
  protected Action createItem(@NotNull ExternalTool externalTool) {
    final RepositoryListItem repositoryListItem = new RepositoryListItem(externalTool, panel.actionEnvironment, panel.projectSettings.getContentMerger(), panel.branchNode);
    repositoryListItem.setKeyStroke(externalTool.getKeystroke());
    repositoryListItem.refreshState();
    return repositoryListItem;
  }

  protected void configureItem(@NotNull Action filterBase) {
    filterBase.dispose();
  }
}
