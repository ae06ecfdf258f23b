/*
 * Menu action that runs the editor's import of colors from a YML file.
 */
package norterex;

class ImportColoringAction extends Action {
  final ColorSettingsEditor editor;

  ImportColoringAction(ColorSettingsEditor panel, String text) {
    super(text);
    this.editor = panel;
  }

  @Override
  protected void execute() {
    this.editor.importColors();
  }
}
