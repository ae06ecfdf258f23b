/*
 * Action that lets the user pick a new color for the single selected color entry, then pushes that
 * color to the tree and to the preview panel.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class ChooseColorAction extends BaseSelectionAdapter {
  final ColorSettingsEditor editor;
  private final Shell shell;
  /**
   * Custom colors from the previous dialog, handed to the next one so the user's palette carries
   * over; null before the first use.
   */
  private RGB[] customColors;

  protected ChooseColorAction(ColorSettingsEditor panel, TreeDialogSelectionModel adapter, Shell shell) {
    super(adapter);
    this.editor = panel;
    this.shell = shell;
    this.setText(UiStrings.ellipsize("Select"));
    this.refreshState();
  }

  @Override
  protected boolean accepts(@NotNull TreeDialogSelectionModel controller) {
    // Group entries have no color, so the action is available only for one selected color entry.
    ColorEntry node = (ColorEntry)controller.getSingleSelected();
    return node != null && node.color != null;
  }

  @Override
  protected void execute(@NotNull TreeDialogSelectionModel controller) {
    ColorEntry node = (ColorEntry)controller.getSingleSelected();
    if (node == null || node.color == null) {
      return;
    }
    // Batching is switched off in finally, so an exception from the dialog can't leave it on.
    BaseDialog.setBatching(true);
    RGB picked;
    try {
      ColorDialog dialog = new ColorDialog(this.shell);
      dialog.setRGBs(this.customColors);
      dialog.setRGB(node.color.getRGB());
      picked = dialog.open();
      this.customColors = dialog.getRGBs();
    } finally {
      BaseDialog.setBatching(false);
    }
    // ColorDialog returns null when the user cancels, and the entry then stays as it was.
    if (picked == null) {
      return;
    }
    // The tree is refreshed so the swatch repaints, and the new color is written into the preview
    // panel's scheme before that panel refreshes.
    node.color = new Color(picked);
    this.editor.textView.refreshAll();
    node.writeTo(this.editor.colorTree.getHistory());
    this.editor.colorTree.refresh();
  }
}
