/*
 * Exports the tools selected in the preferences table to a YML file the user picks. The action is
 * enabled only while at least one row is selected. A write failure is logged and reported in a
 * warning dialog parented to the preferences page's window.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class ExportToolsAction extends SelectionFilter {

  final ExternalToolsPreferences owner;

  ExportToolsAction(ExternalToolsPreferences owner, SelectionModel selectionModel) {
    super(selectionModel);
    this.owner = owner;
    setText(UiStrings.ellipsize("Export"));
    refreshState();
  }

  @Override
  protected boolean accepts(@NotNull SelectionModel selectionModel) {
    // Requires a non-empty selection in addition to whatever the base filter checks.
    return super.accepts(selectionModel) && selectionModel.getSelectionCount() > 0;
  }

  @Override
  protected void execute(@NotNull Object context) {
    SelectionModel selectionModel = (SelectionModel) context;
    // The selection is copied into a new list before the save dialog opens, so the callback writes
    // the rows that were selected when the action ran.
    List<ExternalTool> tools = new ArrayList<>(selectionModel.getSelectedItems());
    if (tools.isEmpty())
      return;

    String taskName = "Export Tools";
    FileDialogLauncher
      .forSaving(
        new LabeledKey("YML-files", "*.yml"), FileSaveAcceptFilter.create(taskName), taskName)
      .choose(
        null,
        owner.owner,
        path -> {
          try {
            ToolRegistry.writeTools(tools, (Path) path);
          } catch (IOException e) {
            // The failure is both logged and shown to the user, and the partly written file is not
            // cleaned up here.
            ExternalToolsPreferences.log.error(e);

            MessageDialog2.warn(
              "sgExternalToolSettingsWriteFailed",
              taskName,
              "Failed to write " + PathAliases.replaceAliases((Path) path) + ".",
              "Details: " + e.getMessage(),
              false,
              owner.owner)
              .show(OptionHandler.NO_OP);
          }
        });
  }
}
