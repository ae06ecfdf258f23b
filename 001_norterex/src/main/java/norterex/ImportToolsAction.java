/*
 * Lets the user pick a YML file, reads the tools from it, and filters them with
 * ToolRegistry.getVisibleTools against the page's current list and the context's tool scope. The
 * result is then passed to the tools table as its rows.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

class ImportToolsAction extends Action {

  final ExternalToolsPreferences owner;

  ImportToolsAction(ExternalToolsPreferences owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  protected void execute() {
    String taskName = "Import Tools";
    FileDialogLauncher
      .forOpening(new LabeledKey("YML-files", "*.yml"), new FileOpenAcceptFilter(taskName), taskName)
      .choose(
        null,
        owner.owner,
        path -> {
          try {
            List<ExternalTool> tools =
              ToolRegistry.getVisibleTools(
                ToolRegistry.readTools((Path) path), owner.getList(), owner.context.getToolScope());
            owner.toolTable.setRows(tools);
          } catch (IOException e) {
            // setRows is reached only after a successful read, so an IOException leaves the table
            // as it was.
            ExternalToolsPreferences.log.error(e);

            MessageDialog2.warn(
              "sgExternalToolSettingsReadFailed",
              taskName,
              "Failed to read " + PathAliases.replaceAliases((Path) path) + ".",
              "Details: " + e.getMessage(),
              false,
              owner.owner)
              .show(OptionHandler.NO_OP);
          }
        });
  }
}
