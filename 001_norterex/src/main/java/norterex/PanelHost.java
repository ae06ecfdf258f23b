package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Line editor whose canvas comes from the owning panel and which shows no control above the
 * canvas.
 */
class PanelHost extends LineTextEditor {
  final EditorPanelBase panel;
  
  PanelHost(EditorPanelBase panel, Composite parentControl, RowStyler styler, FontSettings fontDef,
      CompareColorScheme colorScheme) {
    // Set before super, whose constructor already asks createIndicator for the canvas.
    this.panel = panel;
    super(parentControl, styler, fontDef, colorScheme);
  }
  
  @Override
  @Nullable
  protected Control createTopControl(@NotNull Composite parent) {
    // Returning null leaves the editor without a top control.
    return null;
  }
  
  @Override
  @NotNull
  protected ListCanvas createIndicator(@NotNull Composite parent) {
    // The panel builds the canvas and gets this editor passed along with the parent.
    ListCanvas result = this.panel.createPanel(parent, this);
    return result;
  }
}
