/*
 * Menu action that runs the editor's export of the current colors to a YML file.
 */
package norterex;

class ExportColoringAction extends Action {
  final ColorSettingsEditor editor;

  ExportColoringAction(ColorSettingsEditor panel, String text) {
    super(text);
    this.editor = panel;
  }

  @Override
  protected void execute() {
    this.editor.exportColors();
  }
}
