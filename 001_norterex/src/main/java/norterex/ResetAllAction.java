package norterex;

import java.util.List;

/**
 * Menu action that sets every color entry back to the default colors of the current theme.
 */
class ResetAllAction extends Action {
  final ColorSettingsEditor editor;

  ResetAllAction(ColorSettingsEditor panel, String text) {
    super(text);
    this.editor = panel;
  }

  @Override
  protected void execute() {
    // Defaults are built once and applied to every entry.
    ConflictColorSettings defaults = this.editor.createScheme();
    ConflictColorSettings history = this.editor.colorTree.getHistory();
    // Groups have no getter or setter, so they are skipped on both steps.
    for (ColorEntry node : (List<ColorEntry>) this.editor.textView.getRequiredRoot().getAllDescendants()) {
      node.applyScheme(defaults);
      node.writeTo(history);
    }
    // The views are refreshed once, after every entry is written.
    this.editor.textView.refreshAll();
    this.editor.colorTree.refresh();
  }
}
