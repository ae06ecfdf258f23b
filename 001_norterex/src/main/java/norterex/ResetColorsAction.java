package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Sets the selected color entries back to the default colors of the current theme.
 */
class ResetColorsAction extends BaseSelectionAdapter {
  final ColorSettingsEditor editor;

  ResetColorsAction(ColorSettingsEditor panel, TreeDialogSelectionModel selection) {
    super(selection);
    this.editor = panel;
    this.setText("Reset to Default");
    this.refreshState();
  }

  /**
   * Enabled while at least one selected entry carries a color; groups alone do not count.
   */
  @Override
  protected boolean accepts(@NotNull TreeDialogSelectionModel selection) {
    for (ColorEntry node : (List<ColorEntry>) selection.getSelectedNodes()) {
      if (node.color != null) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected void execute(@NotNull TreeDialogSelectionModel selection) {
    ConflictColorSettings defaults = this.editor.createScheme();
    ConflictColorSettings history = this.editor.colorTree.getHistory();
    for (ColorEntry node : (List<ColorEntry>) selection.getSelectedNodes()) {
      node.applyScheme(defaults);
      node.writeTo(history);
    }
    this.editor.textView.refreshAll();
    this.editor.colorTree.refresh();
  }
}
