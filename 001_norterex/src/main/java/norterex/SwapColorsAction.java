package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Exchanges the colors of two selected color entries.
 */
class SwapColorsAction extends BaseSelectionAdapter {
  final ColorSettingsEditor editor;

  SwapColorsAction(ColorSettingsEditor panel, TreeDialogSelectionModel selection) {
    super(selection);
    this.editor = panel;
    this.setText("Swap Colors");
    this.refreshState();
  }

  /**
   * Enabled only for exactly two selected entries that both carry a color.
   */
  @Override
  protected boolean accepts(@NotNull TreeDialogSelectionModel selection) {
    List nodes = selection.getSelectedNodes();
    return nodes.size() == 2 && ((ColorEntry) nodes.get(0)).color != null && ((ColorEntry) nodes.get(1)).color != null;
  }

  @Override
  protected void execute(@NotNull TreeDialogSelectionModel selection) {
    if (!accepts(selection)) {
      return;
    }
    List nodes = selection.getSelectedNodes();
    ColorEntry first = (ColorEntry) nodes.get(0);
    ColorEntry second = (ColorEntry) nodes.get(1);
    Color color = first.color;
    first.color = second.color;
    second.color = color;
    this.editor.textView.refreshAll();
    // Both entries are written into the preview's working scheme, then the preview is refreshed.
    ConflictColorSettings history = this.editor.colorTree.getHistory();
    first.writeTo(history);
    second.writeTo(history);
    this.editor.colorTree.refresh();
  }
}
